package com.jakewharton.testdistribution

import java.io.File
import org.gradle.api.file.FileTree

/**
 * Detects the names of Junit4 test classes in Gradle.
 */
public interface GradleSupport {
  /**
   * Returns fully qualified class names; an empty list means no class in testClasses was detected
   * as a Junit4 test.
   */
  public fun detectJunit4TestClassNames(
    testClasses: FileTree,
    testClassDirectories: List<File>,
    testClasspath: List<File>,
  ): List<String>
}

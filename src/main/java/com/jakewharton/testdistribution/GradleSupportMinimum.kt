/*
 * Finds JUnit 4 test classes by running Gradle's internal scanner over the given class files with
 * a JUnit detector, then returns every class name the scanner reports. The detector gets the class
 * directories and classpath before the scan starts.
 */
package com.jakewharton.testdistribution

import java.io.File
import java.nio.file.Files
import java.util.ArrayList
import org.gradle.api.file.FileTree
import org.gradle.api.internal.tasks.testing.TestClassProcessor
import org.gradle.api.internal.tasks.testing.TestClassRunInfo
import org.gradle.api.internal.tasks.testing.TestResultProcessor
import org.gradle.api.internal.tasks.testing.detection.ClassFileExtractionManager
import org.gradle.api.internal.tasks.testing.detection.DefaultTestClassScanner
import org.gradle.api.internal.tasks.testing.junit.JUnitDetector

/**
 * Uses JUnitDetector-based functionality.
 */
public class GradleSupportMinimum : GradleSupport {
  override fun detectJunit4TestClassNames(
    testClasses: FileTree,
    testClassDirectories: List<File>,
    testClasspath: List<File>,
  ): List<String> {
    // Scan the test classes to see which ones are actually tests.
    val classFileExtractionManager = ClassFileExtractionManager {
      // Each call to this factory makes a new temporary directory for extracted class files; it is
      // only deleted when the JVM exits.
      Files.createTempDirectory("test-distribution-gradle-plugin").toFile().apply {
        deleteOnExit()
      }
    }
    val detector = JUnitDetector(classFileExtractionManager).apply {
      setTestClasses(testClassDirectories)
      setTestClasspath(testClasspath)
    }

    // Scan
    val testFqcns = ArrayList<String>()
    // Collects each class the detector accepts; the lifecycle callbacks do nothing.
    val testClassProcessor = object : TestClassProcessor {
      override fun startProcessing(resultProcessor: TestResultProcessor) = Unit

      override fun processTestClass(testClass: TestClassRunInfo) {
        testFqcns += testClass.testClassName
      }

      override fun stopNow() = Unit

      override fun stop() = Unit
    }
    // The list is read as soon as run() returns, so it holds only the names reported during this
    // call.
    DefaultTestClassScanner(testClasses, detector, testClassProcessor).run()

    return testFqcns
  }
}

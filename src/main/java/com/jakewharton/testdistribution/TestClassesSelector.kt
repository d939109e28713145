/*
 * Returns every output of a Kotlin compilation as the test classes to package and scan.
 */
package com.jakewharton.testdistribution

import org.gradle.api.file.FileCollection
import org.jetbrains.kotlin.gradle.plugin.KotlinCompilation

internal object TestClassesSelector : (KotlinCompilation<*>) -> FileCollection {
  override fun invoke(compilation: KotlinCompilation<*>): FileCollection {
    return compilation.output.allOutputs
  }
}

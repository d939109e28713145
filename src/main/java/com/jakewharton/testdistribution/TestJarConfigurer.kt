/*
 * Configures a jar holding the test compilation's outputs. The target name is the appendix and
 * tests is the classifier, so each JVM target gets its own file.
 */
package com.jakewharton.testdistribution

import org.gradle.api.file.FileCollection
import org.gradle.api.provider.Provider
import org.gradle.api.tasks.bundling.Jar
import org.jetbrains.kotlin.gradle.plugin.KotlinTarget

internal class TestJarConfigurer(
  private val testClassesProvider: Provider<FileCollection>,
  private val target: KotlinTarget,
) : (Jar) -> Unit {
  override fun invoke(jar: Jar) {
    jar.from(testClassesProvider)
    jar.archiveAppendix.set(target.name)
    jar.archiveClassifier.set("tests")
  }
}

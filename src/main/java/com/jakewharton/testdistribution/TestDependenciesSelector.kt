/*
 * Maps a compilation to its runtime classpath, keeping only regular files so directories drop out.
 * A compilation without runtime dependency files yields an empty collection.
 */
package com.jakewharton.testdistribution

import org.gradle.api.Project
import org.gradle.api.file.FileCollection
import org.jetbrains.kotlin.gradle.plugin.KotlinCompilation

internal class TestDependenciesSelector(
  private val project: Project,
) : (KotlinCompilation<*>) -> FileCollection {
  override fun invoke(compilation: KotlinCompilation<*>): FileCollection {
    return compilation.runtimeDependencyFiles
      ?.filter { it.isFile }
      ?: project.files()
  }
}

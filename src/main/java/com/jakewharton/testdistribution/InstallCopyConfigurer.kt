/*
 * Configures the Copy task that lays out a runnable test distribution: start scripts go under bin,
 * and the test jar, main jar and runtime dependency files go under lib. Passing task providers to
 * from makes this task depend on those tasks, so the jars and scripts are built before the copy
 * runs.
 */
package com.jakewharton.testdistribution

import org.gradle.api.Project
import org.gradle.api.Task
import org.gradle.api.file.FileCollection
import org.gradle.api.provider.Provider
import org.gradle.api.tasks.Copy
import org.gradle.api.tasks.TaskProvider
import org.gradle.api.tasks.application.CreateStartScripts
import org.gradle.api.tasks.bundling.Jar

internal class InstallCopyConfigurer(
  private val name: String,
  private val project: Project,
  private val testScriptsProvider: TaskProvider<CreateStartScripts>,
  private val testJarProvider: TaskProvider<Jar>,
  private val mainJarProvider: TaskProvider<Task>,
  private val testDependenciesProvider: Provider<FileCollection>,
) : (Copy) -> Unit {
  override fun invoke(copy: Copy) {
    copy.group = "distribution"
    copy.description = "Installs $name as a distribution as-is."
    copy.into("bin") { it.from(testScriptsProvider) }
    copy.into("lib") {
      it.from(testJarProvider)
      it.from(mainJarProvider)
      it.from(testDependenciesProvider)
    }
    // Resolved eagerly into a File, for example build/install/testJvmDistribution for a jvm
    // target.
    copy.destinationDir =
      project.layout.buildDirectory.dir("install/$name").get().asFile
  }
}

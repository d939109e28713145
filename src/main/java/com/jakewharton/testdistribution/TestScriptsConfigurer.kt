/*
 * Configures the CreateStartScripts task that launches the JUnit runner over the distribution's
 * classpath. That classpath is the main jar, the test jar and the runtime dependencies. The test
 * class names are computed lazily from the test outputs when mainClass is read.
 */
package com.jakewharton.testdistribution

import org.gradle.api.Project
import org.gradle.api.Task
import org.gradle.api.file.FileCollection
import org.gradle.api.plugins.BasePluginExtension
import org.gradle.api.provider.Provider
import org.gradle.api.tasks.TaskProvider
import org.gradle.api.tasks.application.CreateStartScripts
import org.gradle.api.tasks.bundling.Jar

internal class TestScriptsConfigurer(
  private val project: Project,
  private val name: String,
  private val base: BasePluginExtension,
  private val mainJarProvider: TaskProvider<Task>,
  private val testJarProvider: TaskProvider<Jar>,
  private val testDependenciesProvider: Provider<FileCollection>,
  private val testClassesProvider: Provider<FileCollection>,
  private val gradleSupport: GradleSupport,
) : (CreateStartScripts) -> Unit {
  override fun invoke(scripts: CreateStartScripts) {
    scripts.outputDir = project.layout.buildDirectory.dir("scripts/$name").get().asFile
    // For archivesName app, the scripts are named app-test.
    scripts.applicationName = base.archivesName.get() + "-test"
    scripts.dependsOn(mainJarProvider)
    scripts.dependsOn(testJarProvider)
    scripts.dependsOn(testDependenciesProvider)
    // Calling get on the two task providers creates and configures those tasks as soon as this
    // task is configured.
    scripts.classpath = mainJarProvider.get().outputs.files
      .plus(testJarProvider.get().outputs.files)
      .plus(testDependenciesProvider.get())
    // The main class holds the JUnit runner followed by the quoted test class names as its arguments.
    scripts.mainClass.set(
      testClassesProvider.zip(testDependenciesProvider) { testClasses, testDependencies ->
        val testFqcns = gradleSupport.detectJunit4TestClassNames(
          testClasses.asFileTree,
          testClasses.files.toList(),
          testDependencies.files.toList(),
        )
        "org.junit.runner.JUnitCore " + testFqcns.joinToString(" ") { "\"$it\"" }
      },
    )
  }
}

/*
 * For each JVM target of a Kotlin Multiplatform project, this plugin wires four tasks from the
 * target's test compilation: a test jar, start scripts that run JUnit against it, an install copy,
 * and a zip of that copy. Each later task reads the earlier ones through lazy providers, so no
 * configurer runs until its task is needed. If the multiplatform plugin was never applied, the
 * build fails when the project finishes evaluating.
 */
package com.jakewharton.testdistribution

import org.gradle.api.Plugin
import org.gradle.api.Project
import org.gradle.api.plugins.BasePluginExtension
import org.gradle.api.tasks.Copy
import org.gradle.api.tasks.application.CreateStartScripts
import org.gradle.api.tasks.bundling.Jar
import org.gradle.api.tasks.bundling.Zip
import org.gradle.util.GradleVersion
import org.jetbrains.kotlin.gradle.dsl.KotlinMultiplatformExtension
import org.jetbrains.kotlin.gradle.targets.jvm.KotlinJvmTarget

class TestDistributionPlugin : Plugin<Project> {
  override fun apply(project: Project) {
    val gradleVersion = GradleVersion.current()
    // Fails fast before any task is registered, because GradleSupportMinimum is the only version
    // support used below.
    if (gradleVersion < GradleVersion.version("8.10")) {
      error("JVM test distribution plugin requires Gradle 8.10 or newer. Found $gradleVersion")
    }

    // One instance is shared by every target's scripts task.
    val versionSupport = GradleSupportMinimum()

    // Set only inside the withPlugin callback and read once in afterEvaluate, which runs after the
    // build script. Applying the Kotlin plugin after this one therefore still counts.
    var gotPlugin = false
    project.afterEvaluate {
      check(gotPlugin) {
        val type = if (project.path == ":") "root project" else "project ${project.path}"
        "No compatible language plugin applied for JVM test distribution ($type)"
      }
    }

    project.pluginManager.withPlugin("org.jetbrains.kotlin.multiplatform") {
      gotPlugin = true

      val base = project.extensions.getByType(BasePluginExtension::class.java)
      val kotlin = project.extensions.getByType(KotlinMultiplatformExtension::class.java)
      kotlin.targets.withType(KotlinJvmTarget::class.java).configureEach { target ->
        val name = "test" + target.name.replaceFirstChar { it.uppercase() } + "Distribution"
        val testCompilation = target.compilations.named("test")
        val testClassesProvider = testCompilation.map(TestClassesSelector)
        val testDependenciesProvider = testCompilation.map(TestDependenciesSelector(project))

        val testJarProvider = project.tasks.register(
          name + "Jar",
          Jar::class.java,
          TestJarConfigurer(testClassesProvider, target),
        )
        // The target's existing artifacts task supplies the main code jar that sits beside the
        // test jar.
        val mainJarProvider = project.tasks.named(target.artifactsTaskName)

        val testScriptsProvider = project.tasks.register(
          name + "Scripts",
          CreateStartScripts::class.java,
          TestScriptsConfigurer(
            project,
            name,
            base,
            mainJarProvider,
            testJarProvider,
            testDependenciesProvider,
            testClassesProvider,
            versionSupport,
          ),
        )

        val installProvider = project.tasks.register(
          "install" + name.replaceFirstChar { it.uppercase() },
          Copy::class.java,
          InstallCopyConfigurer(
            name,
            project,
            testScriptsProvider,
            testJarProvider,
            mainJarProvider,
            testDependenciesProvider,
          ),
        )

        project.tasks.register(
          name + "Zip",
          Zip::class.java,
          DistributionZipConfigurer(name, installProvider, project, target),
        )
      }
    }
  }
}

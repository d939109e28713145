/*
 * Tests a Gradle plugin that builds runnable test distributions for the JVM targets of Kotlin
 * multiplatform projects. Each test builds an in-memory project under a temporary folder, applies
 * plugins in the order given and evaluates it, then checks the registered tasks, the configuration
 * failure without the multiplatform plugin, or the archive and script produced. Gradle cannot
 * compile here, so compiled fixture classes are copied into the class output, and task actions are
 * run by hand in dependency order. One test calls the JUnit4 class detection on its own.
 */
package com.jakewharton.testdistribution

import com.example.Adding
import java.io.File
import java.util.zip.ZipFile
import org.gradle.api.Project
import org.gradle.api.internal.project.ProjectInternal
import org.gradle.testfixtures.ProjectBuilder
import org.jetbrains.kotlin.gradle.dsl.KotlinMultiplatformExtension
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder

class TestDistributionPluginTest {
  @get:Rule val temp = TemporaryFolder()

  /**
   * The names matter: a child project named "sub" shows up as ":sub" in failure messages. Plugin
   * order differs between tests, so both application orders are exercised.
   */
  private fun project(vararg plugins: String, parent: Project? = null): Project {
    val project = ProjectBuilder.builder()
      .withName(if (parent == null) "app" else "sub")
      .withProjectDir(temp.newFolder())
      .withParent(parent)
      .build()
    plugins.forEach { project.pluginManager.apply(it) }
    return project
  }

  /** Copies the named fixture classes of [com.example] into [dir]. */
  private fun fixtures(dir: File, vararg names: String): File {
    // The code source of the fixtures is a classes directory, so each class file sits at its
    // package path. copyTo creates parent folders but refuses an existing target, so a name may be
    // copied into a folder only once.
    val classes = File(Adding::class.java.protectionDomain.codeSource.location.toURI())
    names.forEach { File(classes, "com/example/$it.class").copyTo(File(dir, "com/example/$it.class")) }
    return dir
  }

  private fun configuringFails(project: Project): String {
    // Evaluation failures come wrapped, so the cause chain is walked to its last throwable and
    // that message is returned.
    val failure = assertThrows(Exception::class.java) { (project as ProjectInternal).evaluate() }
    return generateSequence<Throwable>(failure) { it.cause }.last().message!!
  }

  @Test fun registersTasksForEachJvmTargetOnlyWithMultiplatform() {
    val project = project(PLUGIN_ID, "org.jetbrains.kotlin.multiplatform")
    // The target name "desktop" becomes part of every task name checked below.
    project.extensions.getByType(KotlinMultiplatformExtension::class.java).jvm("desktop")
    val tasks = listOf("Jar", "Scripts", "Zip").map { "testDesktopDistribution$it" } +
      "installTestDesktopDistribution"
    assertTrue(tasks.all { project.tasks.findByName(it) != null })
    assertEquals("distribution", project.tasks.getByName("installTestDesktopDistribution").group)
    assertEquals("distribution", project.tasks.getByName("testDesktopDistributionZip").group)

    // Only this plugin is applied, so evaluation must fail, naming the project.
    val root = project(PLUGIN_ID)
    assertEquals(
      "No compatible language plugin applied for JVM test distribution (root project)",
      configuringFails(root),
    )
    assertEquals(
      "No compatible language plugin applied for JVM test distribution (project :sub)",
      configuringFails(project(PLUGIN_ID, parent = root)),
    )
  }

  @Test fun buildsInstallsZipsAndRunsTheDistribution() {
    val project = project("org.jetbrains.kotlin.multiplatform", PLUGIN_ID)
    project.repositories.mavenCentral()
    project.extensions.getByType(KotlinMultiplatformExtension::class.java).jvm()
    project.dependencies.add("jvmTestImplementation", "junit:junit:4.13.2")
    (project as ProjectInternal).evaluate()
    // Stands in for the Kotlin compilation, which ProjectBuilder cannot run.
    fixtures(project.file("build/classes/kotlin/jvm/test"), "Adding", "Plain")
    // Actions run directly, without Gradle's task graph, so this list order stands in for task
    // dependencies. Output parent folders are created first so the actions can write.
    for (name in listOf(
      "jvmJar",
      "testJvmDistributionJar",
      "testJvmDistributionScripts",
      "installTestJvmDistribution",
      "testJvmDistributionZip",
    )) {
      val task = project.tasks.getByName(name)
      task.outputs.files.forEach { it.parentFile.mkdirs() }
      task.actions.forEach { it.execute(task) }
    }

    // The script is named after the project, "app". Stderr is merged so that failures show the
    // full output.
    val process = ProcessBuilder(project.file("build/install/testJvmDistribution/bin/app-test").path)
      .redirectErrorStream(true)
      .start()
    val output = process.inputStream.bufferedReader().readText()
    assertEquals(output, 0, process.waitFor())
    // Two tests, because only Adding has @Test methods.
    assertTrue(output, "OK (2 tests)" in output)
    val entries = ZipFile(project.file("build/dist/app-jvm-tests.zip")).use { zip ->
      zip.entries().toList().map { it.name }
    }
    assertTrue(entries.toString(), "bin/app-test" in entries && "lib/app-jvm-tests.jar" in entries)
  }

  @Test fun detectsOnlyJunit4TestClasses() {
    val project = project()
    val support = GradleSupportMinimum()
    // Plain has no tests, so only Adding is expected, and a folder with just Plain gives an empty
    // list.
    val both = fixtures(temp.newFolder(), "Adding", "Plain")
    val plain = fixtures(temp.newFolder(), "Plain")
    assertEquals(
      listOf("com.example.Adding"),
      support.detectJunit4TestClassNames(project.fileTree(both), listOf(both), listOf()),
    )
    assertEquals(
      listOf<String>(),
      support.detectJunit4TestClassNames(project.fileTree(plain), listOf(plain), listOf()),
    )
  }

  private companion object {
    const val PLUGIN_ID = "com.jakewharton.testdistribution"
  }
}

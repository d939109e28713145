/*
 * Configures the Zip task that packs the installed test distribution. Its contents come from the
 * install Copy task's output, so building the zip runs that install first.
 */
package com.jakewharton.testdistribution

import org.gradle.api.Project
import org.gradle.api.tasks.Copy
import org.gradle.api.tasks.TaskProvider
import org.gradle.api.tasks.bundling.Zip
import org.jetbrains.kotlin.gradle.plugin.KotlinTarget

internal class DistributionZipConfigurer(
  private val name: String,
  private val installProvider: TaskProvider<Copy>,
  private val project: Project,
  private val target: KotlinTarget,
) : (Zip) -> Unit {
  override fun invoke(zip: Zip) {
    zip.group = "distribution"
    zip.description = "Bundles $name as a distribution."
    zip.from(installProvider)
    zip.destinationDirectory.set(project.layout.buildDirectory.dir("dist"))
    // The appendix and classifier keep each target's archive apart. For a target named jvm with no
    // version set, the file is named like <base>-jvm-tests.zip.
    zip.archiveAppendix.set(target.name)
    zip.archiveClassifier.set("tests")
  }
}

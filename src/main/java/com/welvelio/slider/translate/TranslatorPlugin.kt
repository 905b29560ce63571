/*
 * Gradle plugin whose apply step passes the target project to two TranslatorManager registration
 * calls, in order.
 */
package com.welvelio.slider.translate

import org.gradle.api.Plugin
import org.gradle.api.Project

class TranslatorPlugin : Plugin<Project> {

    /**
     * run makes the project the receiver, so this below is the Project.
     */
    override fun apply(project: Project): Unit = project.run {
        TranslatorManager.createDisplaySupportedLanguagesTask(this)
        TranslatorManager.createTranslationTasks(this)
    }
}

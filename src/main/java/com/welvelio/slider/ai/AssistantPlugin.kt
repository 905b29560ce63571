/*
 * Applying the plugin registers every AssistantManager task on the project.
 */
package com.welvelio.slider.ai

import org.gradle.api.Plugin
import org.gradle.api.Project

class AssistantPlugin : Plugin<Project> {

    override fun apply(project: Project): Unit = project.run {
        AssistantManager.createChatTasks(this)
    }
}

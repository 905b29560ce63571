/*
 * Task action that, when run, starts AssistantManager's Gemini chat for the captured project and
 * model.
 */
package com.welvelio.slider.ai

import org.gradle.api.Action
import org.gradle.api.Project
import org.gradle.api.Task

internal class HelloGeminiChatDoFirstAction(
    private val owner: Project,
    private val model: String,
) : Action<Task> {
    override fun execute(it: Task) {
        AssistantManager.runGeminiChat(owner, model)
    }
}

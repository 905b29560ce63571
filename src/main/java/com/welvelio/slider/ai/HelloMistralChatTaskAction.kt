/*
 * Puts a task in the slider-ai group, describes it as a Mistral smoke test for the model, and adds
 * the chat run as a first action.
 */
package com.welvelio.slider.ai

import org.gradle.api.Action
import org.gradle.api.Project
import org.gradle.api.Task

internal class HelloMistralChatTaskAction(
    private val model: String,
    private val project: Project,
) : Action<Task> {
    override fun execute(it: Task) {
        it.group = "slider-ai"
        it.description = "Mistral $model — smoke test."
        it.doFirst(HelloMistralChatDoFirstAction(project, model))
    }
}

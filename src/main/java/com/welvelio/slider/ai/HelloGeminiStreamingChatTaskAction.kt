/*
 * Groups a task under slider-ai, labels it a Gemini streaming smoke test for the given model, and
 * adds the streaming chat run as a first action.
 */
package com.welvelio.slider.ai

import org.gradle.api.Action
import org.gradle.api.Project
import org.gradle.api.Task

internal class HelloGeminiStreamingChatTaskAction(
    private val model: String,
    private val project: Project,
) : Action<Task> {
    override fun execute(it: Task) {
        it.group = "slider-ai"
        it.description = "Gemini $model — streaming smoke test."
        it.doFirst(HelloGeminiStreamingChatDoFirstAction(project, model))
    }
}

/*
 * Groups a task under slider-ai, labels it a HuggingFace streaming smoke test for the given model,
 * and adds the streaming chat run as a first action.
 */
package com.welvelio.slider.ai

import org.gradle.api.Action
import org.gradle.api.Project
import org.gradle.api.Task

internal class HelloHuggingFaceStreamingChatTaskAction(
    private val model: String,
    private val project: Project,
) : Action<Task> {
    override fun execute(it: Task) {
        it.group = "slider-ai"
        it.description = "HuggingFace $model — streaming smoke test."
        it.doFirst(HelloHuggingFaceStreamingChatDoFirstAction(project, model))
    }
}

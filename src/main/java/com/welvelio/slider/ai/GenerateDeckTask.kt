/*
 * Turns a deck-context file into an AsciiDoc Reveal.js deck, using the context text both as the
 * prompt body and as the retrieval query. For example, build/kotlin-coroutines-deck-context.yml
 * yields build/kotlin-coroutines-deck.adoc, and talk.yml yields talk-deck.adoc. A missing property
 * or a path that is not a file fails the task with a GradleException.
 */
package com.welvelio.slider.ai

import org.gradle.api.DefaultTask
import org.gradle.api.GradleException
import org.gradle.api.provider.Property
import org.gradle.api.tasks.Internal
import org.gradle.api.tasks.TaskAction
import java.io.File

abstract class GenerateDeckTask : DefaultTask() {
    @get:Internal
    abstract val pgVectorService: Property<PgVectorService>

    @TaskAction
    fun generate() {
        val context = project.file(AssistantManager.required(project, "deck.context"))
        if (!context.isFile) throw GradleException("-Pdeck.context names no file: $context")
        val deck = File(context.parentFile, context.nameWithoutExtension.removeSuffix("-deck-context") + "-deck.adoc")
        AssistantManager.answer(project, deck, "Write a complete AsciiDoc Reveal.js slide deck from this deck context:\n" +
            "${context.readText()}\nReply with the AsciiDoc only. Material:\n${pgVectorService.get().retrieve(project, context.readText())}")
    }
}

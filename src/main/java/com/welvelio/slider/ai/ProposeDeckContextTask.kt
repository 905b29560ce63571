/*
 * Asks the configured model for a deck-context YAML about -Psubject, with retrieved material added
 * to the prompt. The reply goes to -Poutput if it is set, or otherwise to
 * build/<slug>-deck-context.yml.
 */
package com.welvelio.slider.ai

import org.gradle.api.DefaultTask
import org.gradle.api.provider.Property
import org.gradle.api.tasks.Internal
import org.gradle.api.tasks.TaskAction

abstract class ProposeDeckContextTask : DefaultTask() {
    @get:Internal
    abstract val pgVectorService: Property<PgVectorService>

    @TaskAction
    fun propose() {
        val subject = AssistantManager.required(project, "subject")
        // Runs of characters other than lowercase letters and digits become single hyphens, and
        // hyphens at either end are removed. For example, "Kotlin Coroutines" becomes
        // kotlin-coroutines.
        val slug = subject.lowercase().replace(Regex("[^a-z0-9]+"), "-").trim('-')
        val output = project.file(project.findProperty("output") ?: project.layout.buildDirectory.file("$slug-deck-context.yml"))
        AssistantManager.answer(project, output, "Propose a deck-context YAML (title, audience, objectives, outline) " +
            "for a slide deck on: $subject\nReply with the YAML only. Material:\n${pgVectorService.get().retrieve(project, subject)}")
    }
}

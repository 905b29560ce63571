/*
 * Configures a GenerateDeckTask under the slider-ai group, with help text naming its required and
 * optional Gradle properties, and wires in the shared PgVectorService provider.
 */
package com.welvelio.slider.ai

import org.gradle.api.Action
import org.gradle.api.provider.Provider

internal class GenerateDeckTaskAction(
    private val pgServiceProvider: Provider<PgVectorService>,
) : Action<GenerateDeckTask> {
    override fun execute(it: GenerateDeckTask) {
        it.group = "slider-ai"
        it.description = buildString {
            append("Generate a complete AsciiDoc/Reveal.js deck from a *-deck-context.yml (step 2/2). ")
            append("Required: -Pdeck.context=<path>. ")
            append("Optional: -Pai.provider=ollama|gemini|mistral|huggingface (default: ollama).")
        }
        it.pgVectorService.set(pgServiceProvider)
        // Declaring the service use makes Gradle apply the service's parallel-usage limit to this
        // task.
        it.usesService(pgServiceProvider)
    }
}

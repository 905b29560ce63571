/*
 * Configures a ProposeDeckContextTask under the slider-ai group, with help text listing its
 * subject, output and provider properties, and wires in the shared PgVectorService provider.
 */
package com.welvelio.slider.ai

import org.gradle.api.Action
import org.gradle.api.provider.Provider

internal class ProposeDeckContextTaskAction(
    private val pgServiceProvider: Provider<PgVectorService>,
) : Action<ProposeDeckContextTask> {
    override fun execute(it: ProposeDeckContextTask) {
        it.group = "slider-ai"
        it.description = buildString {
            append("Propose a deck-context.yml for a given subject using RAG + LLM (step 1/2). ")
            append("Required: -Psubject=<text>. ")
            append("Optional: -Poutput=<path>, -Pai.provider=ollama|gemini|mistral|huggingface.")
        }
        it.pgVectorService.set(pgServiceProvider)
        // Registering the service use makes Gradle apply its one-at-a-time usage limit to this
        // task.
        it.usesService(pgServiceProvider)
    }
}

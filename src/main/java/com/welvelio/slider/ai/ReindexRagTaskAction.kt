/*
 * Sets up a ReindexRagTask in the slider-ai group and gives it the shared PgVectorService,
 * registered as a used service so its usage limit applies.
 */
package com.welvelio.slider.ai

import org.gradle.api.Action
import org.gradle.api.provider.Provider

internal class ReindexRagTaskAction(
    private val pgServiceProvider: Provider<PgVectorService>,
) : Action<ReindexRagTask> {
    override fun execute(it: ReindexRagTask) {
        it.group = "slider-ai"
        it.description = "Force a full rebuild of the RAG embedding index."
        it.pgVectorService.set(pgServiceProvider)
        it.usesService(pgServiceProvider)
    }
}

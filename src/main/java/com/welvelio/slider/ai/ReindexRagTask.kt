/*
 * Rebuilds the retrieval index and logs how many segments were stored. Clearing before indexing is
 * what keeps repeated runs from storing every segment again.
 */
package com.welvelio.slider.ai

import org.gradle.api.DefaultTask
import org.gradle.api.provider.Property
import org.gradle.api.tasks.Internal
import org.gradle.api.tasks.TaskAction

abstract class ReindexRagTask : DefaultTask() {
    @get:Internal
    abstract val pgVectorService: Property<PgVectorService>

    @TaskAction
    fun reindex() {
        val service = pgVectorService.get()
        service.clear()
        logger.lifecycle("Stored ${service.index(project)} segments in the RAG index.")
    }
}

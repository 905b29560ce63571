/*
 * Gives the pgvector build service default container and connection settings, takes an optional
 * port from project properties, and restricts the service to one user at a time.
 */
package com.welvelio.slider.ai

import org.gradle.api.Action
import org.gradle.api.Project
import org.gradle.api.services.BuildServiceSpec

/**
 * Configures the [BuildServiceSpec] parameters for [PgVectorService].
 */
internal class PgServiceProviderSpecAction(
    private val project: Project,
) : Action<BuildServiceSpec<PgVectorService.Params>> {
    override fun execute(spec: BuildServiceSpec<PgVectorService.Params>) {
        // These are conventions, so a value set explicitly on the parameter takes precedence over
        // them.
        spec.parameters.image.convention("pgvector/pgvector:pg17")
        spec.parameters.database.convention("slider_rag")
        spec.parameters.user.convention("slider")
        spec.parameters.password.convention("slider")
        spec.parameters.table.convention("embeddings")
        spec.parameters.startupTimeout.convention(30L)
        // The external port is only set when -Ppgvector.port holds a valid integer.
        project
            .findProperty("pgvector.port")
            ?.let { it as? String }
            ?.toIntOrNull()
            ?.let { spec.parameters.externalPort.set(it) }
        // With one parallel usage, Gradle runs the tasks that use this service one after another.
        spec.maxParallelUsages.set(1)
    }
}

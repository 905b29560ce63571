/*
 * Holds a retrieval index: text segments embedded locally by the all-MiniLM-L6-v2 ONNX model and
 * stored in a PostgreSQL table through pgvector. Gradle creates one instance per build.
 * Construction either starts a Testcontainers PostgreSQL container or uses a server on the
 * external port, and close stops only a container this service started. index walks the project
 * and adds segments, retrieve returns the segments nearest to a query, and clear empties the
 * store. The table's dimension comes from the embedding model, so stored vectors and query vectors
 * always have the same length.
 */
package com.welvelio.slider.ai

import dev.langchain4j.data.document.Document
import dev.langchain4j.data.document.Metadata
import dev.langchain4j.data.document.splitter.DocumentSplitters
import dev.langchain4j.model.embedding.onnx.allminilml6v2.AllMiniLmL6V2EmbeddingModel
import dev.langchain4j.store.embedding.EmbeddingSearchRequest
import dev.langchain4j.store.embedding.pgvector.PgVectorEmbeddingStore
import org.gradle.api.Project
import org.gradle.api.provider.Property
import org.gradle.api.services.BuildService
import org.gradle.api.services.BuildServiceParameters
import org.testcontainers.containers.PostgreSQLContainer
import org.testcontainers.utility.DockerImageName
import java.time.Duration

/** The RAG index: document segments embedded in-process and stored in pgvector. */
abstract class PgVectorService : BuildService<PgVectorService.Params>, AutoCloseable {
    /**
     * The database, user, password and table values are used both to create the container and to
     * connect the store. With an external port they must match the running server.
     */
    interface Params : BuildServiceParameters {
        val image: Property<String>
        val database: Property<String>
        val user: Property<String>
        val password: Property<String>
        val table: Property<String>
        val startupTimeout: Property<Long>
        val externalPort: Property<Int>
    }

    // No container when -Ppgvector.port names a server that already listens.
    private val container = if (parameters.externalPort.isPresent) null else
        PostgreSQLContainer(DockerImageName.parse(parameters.image.get()).asCompatibleSubstituteFor("postgres"))
            .withDatabaseName(parameters.database.get())
            .withUsername(parameters.user.get())
            .withPassword(parameters.password.get())
            .withStartupTimeout(Duration.ofSeconds(parameters.startupTimeout.get()))
            .apply { start() }

    /**
     * The model runs in-process, so embedding needs no network call.
     */
    private val embeddingModel = AllMiniLmL6V2EmbeddingModel()

    /**
     * Fields initialise in order, so the container has started before the store connects to its
     * mapped port. With an external port the store connects to localhost instead.
     */
    private val store = PgVectorEmbeddingStore.builder()
        .host(container?.host ?: "localhost")
        .port(container?.firstMappedPort ?: parameters.externalPort.get())
        .database(parameters.database.get())
        .user(parameters.user.get())
        .password(parameters.password.get())
        .table(parameters.table.get())
        .dimension(embeddingModel.dimension())
        .build()

    /** Splits, embeds and stores the .adoc and .md files under the project directory, its build directory left out. */
    fun index(project: Project): Int {
        // onEnter prunes the whole build directory, including files such as build/old.md.
        val buildDir = project.layout.buildDirectory.get().asFile
        val documents = project.projectDir.walkTopDown().onEnter { it != buildDir }
            .filter { it.isFile && it.extension in setOf("adoc", "md") }
            .map { Document.from(it.readText(), Metadata.from("file", it.path)) }.toList()
        // Splits into segments of at most 500 characters, each overlapping the previous one by up
        // to 50 characters.
        val segments = DocumentSplitters.recursive(500, 50).splitAll(documents)
        // With no segments, nothing is embedded or stored and 0 is returned.
        if (segments.isNotEmpty()) store.addAll(embeddingModel.embedAll(segments).content(), segments)
        return segments.size
    }

    /**
     * index adds segments without checking for copies, so indexing twice without calling this
     * first stores each segment twice.
     */
    fun clear() = store.removeAll()

    /** The text of the segments most relevant to the query, indexing the project first when the store holds nothing. */
    fun retrieve(project: Project, query: String): String {
        // The query is embedded once and reused for the second search.
        val request = EmbeddingSearchRequest.builder().queryEmbedding(embeddingModel.embed(query).content()).maxResults(5).build()
        // If the store is empty, the project is indexed and the search runs again. If the project
        // has no .adoc or .md files, that search is also empty and the result is an empty string.
        return store.search(request).matches().ifEmpty { index(project); store.search(request).matches() }.joinToString("\n\n") { it.embedded().text() }
    }

    override fun close() {
        // A server reached through the external port is left running.
        container?.stop()
    }
}

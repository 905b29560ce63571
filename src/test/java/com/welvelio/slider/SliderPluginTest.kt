/*
 * Runs the plugin's tasks in a temporary directory through the gradle helper and captures standard
 * output. Every provider's base URL points at one local server, and pgvector.port is set so that
 * PostgreSQL is reached directly and no container starts. The tests cover greeting replies, the
 * index feeding both deck tasks, translation, and tasks that fail.
 */
package com.welvelio.slider

import gradle
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.Timeout
import org.junit.jupiter.api.assertThrows
import org.junit.jupiter.api.io.TempDir
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.PrintStream

// Needs the stand-ins that stubs/run.sh starts.
class SliderPluginTest {
    @TempDir
    lateinit var dir: File

    /**
     * Later entries in properties override the defaults, because map + keeps the right-hand value
     * for a duplicate key.
     */
    private fun run(vararg tasks: String, properties: Map<String, String> = emptyMap()): String {
        val out = System.out
        val buffer = ByteArrayOutputStream()
        System.setOut(PrintStream(buffer, true))
        // Gemini receives this value with "beta" appended, the same path shape as its default.
        val standIn = "http://127.0.0.1:11434/v1"
        try {
            gradle(dir, mapOf("pgvector.port" to "5433", "ai.gemini.baseUrl" to "${standIn}beta", "ai.mistral.baseUrl" to standIn,
                "ai.mistral.apiKey" to "key", "ai.huggingface.baseUrl" to standIn) + properties, tasks.toList())
        } finally {
            System.setOut(out)
        }
        return buffer.toString()
    }

    @Test
    fun helloTasksPrintEachProvidersReply() {
        val output = run("helloOllamaChat", "helloOllamaStreamingChat", "helloGeminiChat", "helloGeminiStreamingChat",
            "helloMistralChat", "helloMistralStreamingChat", "helloHuggingFaceChat", "helloHuggingFaceStreamingChat")
        // The eight tasks should print eight replies, and eight occurrences split the output into
        // 9 pieces.
        assertEquals(9, output.split(" heard: Hello!").size, output)
    }

    @Test
    fun ragIndexFeedsDeckContextAndDeck() {
        dir.resolve("build").mkdirs()
        dir.resolve("build/old.md").writeText("Build output is left out.")
        dir.resolve("intro.adoc").writeText("Kotlin coroutines suspend without blocking threads.")
        dir.resolve("notes.md").writeText("Gradle build services are shared between tasks.")
        run("reindexRag")
        // The second run must not duplicate anything, which the check below depends on.
        run("reindexRag")
        // What proposeDeckContext is given now can only come from the index, stored once.
        dir.resolve("intro.adoc").delete()
        run("proposeDeckContext", properties = mapOf("subject" to "Kotlin Coroutines"))
        val context = dir.resolve("build/kotlin-coroutines-deck-context.yml")
        // Two pieces means the phrase appears exactly once.
        assertEquals(2, context.readText().split("suspend without blocking").size)
        // The absence of "left out" shows that the build directory was not indexed.
        assertTrue(context.readText().let { "Kotlin Coroutines" in it && "shared between" in it && "left out" !in it })
        run("generateDeck", properties = mapOf("deck.context" to context.path))
        assertTrue("Kotlin Coroutines" in dir.resolve("build/kotlin-coroutines-deck.adoc").readText())
    }

    @Test
    fun translatorListsLanguagesAndTranslates() {
        assertTrue("en English\nfr French\nde German\nes Spanish\nit Italian" in run("displaySupportedLanguages"))
        dir.resolve("talk.adoc").writeText("= Talk")
        run("translateToFrench", properties = mapOf("deck" to "talk.adoc"))
        assertTrue("= Talk" in dir.resolve("talk-fr.adoc").readText())
    }

    @Test
    @Timeout(60)
    fun errorsFailTheirTasks() {
        // No server answers at this base URL, so the streaming error must fail the task. The
        // timeout stops the test if the error is never delivered.
        assertThrows<Exception> { run("helloOllamaStreamingChat", properties = mapOf("ai.ollama.baseUrl" to "http://127.0.0.1:1")) }
        mapOf("proposeDeckContext" to "subject", "generateDeck" to "deck.context", "translateToFrench" to "deck").forEach {
            // Each task without its required property must fail with a message naming that
            // property.
            assertTrue("-P${it.value}" in assertThrows<Exception> { run(it.key) }.message!!)
        }
        assertThrows<Exception> { run("generateDeck", properties = mapOf("deck.context" to "none.yml")) }
    }
}

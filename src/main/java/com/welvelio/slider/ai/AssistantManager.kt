/*
 * Builds the plugin's Gradle tasks and sends prompts to language models through LangChain4j.
 * createChatTasks registers a blocking and a streaming greeting task for each of four providers,
 * plus three retrieval tasks that share one PgVectorService build service. Every request reads its
 * provider settings from -Pai.<provider>.<key> properties, falls back to the defaults map, and
 * builds a new ChatModel or StreamingChatModel for that single call. answer is the common path
 * that the deck and translation tasks use to write a model's reply to a file.
 */
package com.welvelio.slider.ai

import dev.langchain4j.model.chat.ChatModel
import dev.langchain4j.model.chat.StreamingChatModel
import dev.langchain4j.model.chat.response.ChatResponse
import dev.langchain4j.model.googleai.GoogleAiGeminiChatModel
import dev.langchain4j.model.googleai.GoogleAiGeminiStreamingChatModel
import dev.langchain4j.model.mistralai.MistralAiChatModel
import dev.langchain4j.model.mistralai.MistralAiStreamingChatModel
import dev.langchain4j.model.ollama.OllamaChatModel
import dev.langchain4j.model.ollama.OllamaStreamingChatModel
import dev.langchain4j.model.openai.OpenAiChatModel
import dev.langchain4j.model.openai.OpenAiStreamingChatModel
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.suspendCancellableCoroutine
import org.gradle.api.GradleException
import org.gradle.api.Project
import java.io.File

internal object AssistantManager {
    private const val GREETING = "Hello! Who are you, in one sentence?"

    // Default settings of each provider, the values that -Pai.provider takes.
    private val defaults = mapOf(
        "ollama" to mapOf("model" to "llama3.2", "baseUrl" to "http://localhost:11434"),
        "gemini" to mapOf("model" to "gemini-2.0-flash", "baseUrl" to "https://generativelanguage.googleapis.com/v1beta"),
        "mistral" to mapOf("model" to "mistral-small-latest", "baseUrl" to "https://api.mistral.ai/v1"),
        "huggingface" to mapOf("model" to "meta-llama/Llama-3.1-8B-Instruct", "baseUrl" to "https://router.huggingface.co/v1"),
    )

    /**
     * registerIfAbsent returns the same service for every project in the build. Gradle creates the
     * service only when a task first calls get() on it, so the hello tasks never start PostgreSQL.
     */
    fun createChatTasks(project: Project) {
        val service = project.gradle.sharedServices.registerIfAbsent(
            "pgVectorService", PgVectorService::class.java, PgServiceProviderSpecAction(project),
        )
        with(project.tasks) {
            mapOf(
                "Ollama" to listOf(::HelloOllamaChatTaskAction, ::HelloOllamaStreamingChatTaskAction),
                "Gemini" to listOf(::HelloGeminiChatTaskAction, ::HelloGeminiStreamingChatTaskAction),
                "Mistral" to listOf(::HelloMistralChatTaskAction, ::HelloMistralStreamingChatTaskAction),
                "HuggingFace" to listOf(::HelloHuggingFaceChatTaskAction, ::HelloHuggingFaceStreamingChatTaskAction),
            ).forEach { (name, actions) ->
                val model = modelName(project, name.lowercase())
                // Index 0 of each list is the blocking action and index 1 is the streaming one.
                // The names follow the pattern hello<Provider>Chat and
                // hello<Provider>StreamingChat, for example helloHuggingFaceStreamingChat.
                register("hello${name}Chat", actions[0](model, project))
                register("hello${name}StreamingChat", actions[1](model, project))
            }
            register("proposeDeckContext", ProposeDeckContextTask::class.java, ProposeDeckContextTaskAction(service))
            register("generateDeck", GenerateDeckTask::class.java, GenerateDeckTaskAction(service))
            register("reindexRag", ReindexRagTask::class.java, ReindexRagTaskAction(service))
        }
    }

    /**
     * Each wrapper fixes its provider to a key of the defaults map, which setting relies on.
     */
    fun runOllamaChat(project: Project, model: String) = chat(project, "ollama", model)
    fun runOllamaStreamChat(project: Project, model: String) = streamChat(project, "ollama", model)
    fun runGeminiChat(project: Project, model: String) = chat(project, "gemini", model)
    fun runGeminiStreamChat(project: Project, model: String) = streamChat(project, "gemini", model)
    fun runMistralChat(project: Project, model: String) = chat(project, "mistral", model)
    fun runMistralStreamChat(project: Project, model: String) = streamChat(project, "mistral", model)
    fun runHuggingFaceChat(project: Project, model: String) = chat(project, "huggingface", model)
    fun runHuggingFaceStreamChat(project: Project, model: String) = streamChat(project, "huggingface", model)

    /** Writes the -Pai.provider model's answer (default: ollama) to the file and logs its path. */
    fun answer(project: Project, file: File, prompt: String) {
        // The provider must be a key of defaults. Otherwise modelName's getValue throws before any
        // request is made.
        val provider = project.findProperty("ai.provider") as String? ?: "ollama"
        // Creates missing parent directories, such as build/ for the default proposeDeckContext
        // output.
        file.parentFile.mkdirs()
        // The reply replaces any earlier content of the file.
        file.writeText(chatModel(project, provider, modelName(project, provider)).chat(prompt))
        project.logger.lifecycle("Wrote $file")
    }

    /**
     * The exception message contains -P<name>, and the tests look for that text.
     */
    fun required(project: Project, name: String): String =
        project.findProperty(name) as String? ?: throw GradleException("Missing required property -P$name")

    private fun chat(project: Project, provider: String, model: String) =
        println(chatModel(project, provider, model).chat(GREETING))

    /**
     * runBlocking holds the task thread until the coroutine completes. An error passed to the
     * handler therefore fails the task instead of being lost on another thread.
     */
    private fun streamChat(project: Project, provider: String, model: String) = runBlocking {
        // Suspends until the handler has the whole response; its error fails the task.
        suspendCancellableCoroutine<ChatResponse> {
            streamingChatModel(project, provider, model).chat(GREETING, StreamingResponseHandler(it))
        }
        // Ends the output line once the complete response has arrived.
        println()
    }

    /**
     * A property such as -Pai.mistral.baseUrl takes precedence over the defaults entry. No entry
     * has an apiKey, so a key is null unless it is given as a property.
     */
    private fun setting(project: Project, provider: String, key: String) =
        project.findProperty("ai.$provider.$key") as String? ?: defaults.getValue(provider)[key]

    /**
     * Every defaults entry has a model, so the non-null assertion holds for all four providers.
     */
    private fun modelName(project: Project, provider: String) = setting(project, provider, "model")!!

    private fun chatModel(project: Project, provider: String, model: String): ChatModel {
        val url = setting(project, provider, "baseUrl")
        val key = setting(project, provider, "apiKey")
        // Ollama is built without a key. huggingface, and any other provider, falls to the
        // OpenAI-compatible builder at its own baseUrl. Keep these branches the same as in
        // streamingChatModel so that both of a provider's tasks reach the same API.
        return when (provider) {
            "ollama" -> OllamaChatModel.builder().baseUrl(url).modelName(model).build()
            "gemini" -> GoogleAiGeminiChatModel.builder().baseUrl(url).apiKey(key).modelName(model).build()
            "mistral" -> MistralAiChatModel.builder().baseUrl(url).apiKey(key).modelName(model).build()
            else -> OpenAiChatModel.builder().baseUrl(url).apiKey(key).modelName(model).build()
        }
    }

    private fun streamingChatModel(project: Project, provider: String, model: String): StreamingChatModel {
        val url = setting(project, provider, "baseUrl")
        val key = setting(project, provider, "apiKey")
        return when (provider) {
            "ollama" -> OllamaStreamingChatModel.builder().baseUrl(url).modelName(model).build()
            "gemini" -> GoogleAiGeminiStreamingChatModel.builder().baseUrl(url).apiKey(key).modelName(model).build()
            "mistral" -> MistralAiStreamingChatModel.builder().baseUrl(url).apiKey(key).modelName(model).build()
            else -> OpenAiStreamingChatModel.builder().baseUrl(url).apiKey(key).modelName(model).build()
        }
    }
}

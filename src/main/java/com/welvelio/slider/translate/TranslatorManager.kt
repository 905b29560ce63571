/*
 * Registers a task that lists five languages and one translateTo<Name> task per language. Each
 * translation task sends the -Pdeck file to AssistantManager.answer and writes <deck>-<code>.adoc
 * next to it; for example, translateToFrench on talk.adoc writes talk-fr.adoc. mapOf keeps
 * insertion order, so the listing prints in the order of the map, as the test expects.
 */
package com.welvelio.slider.translate

import com.welvelio.slider.ai.AssistantManager
import org.gradle.api.Project
import java.io.File

internal object TranslatorManager {
    private val languages = mapOf("en" to "English", "fr" to "French", "de" to "German", "es" to "Spanish", "it" to "Italian")

    fun createDisplaySupportedLanguagesTask(project: Project) {
        project.tasks.register("displaySupportedLanguages") {
            it.group = "slider-translate"
            it.doLast { languages.forEach { (code, name) -> println("$code $name") } }
        }
    }

    fun createTranslationTasks(project: Project) = languages.forEach { (code, name) ->
        project.tasks.register("translateTo$name") { task ->
            task.group = "slider-translate"
            task.doLast {
                // The property is read when the task runs, so a missing -Pdeck fails only that
                // task, not the project's configuration.
                val deck = project.file(AssistantManager.required(project, "deck"))
                AssistantManager.answer(project, File(deck.parentFile, "${deck.nameWithoutExtension}-$code.adoc"),
                    "Translate this AsciiDoc into $name, keeping its markup. Reply with the translation only.\n\n${deck.readText()}")
            }
        }
    }
}

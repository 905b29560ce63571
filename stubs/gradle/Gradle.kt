// Gradle stand-in (Gradle can't be installed here): does what `gradle -p DIR -Pkey=value task...` does for this plugin.
import org.gradle.testfixtures.ProjectBuilder
import java.io.File

fun gradle(dir: File, properties: Map<String, String>, tasks: List<String>) {
    val project = ProjectBuilder.builder().withProjectDir(dir).build()
    properties.forEach { (key, value) -> project.extensions.extraProperties[key] = value }
    listOf("ai", "translate").forEach { project.pluginManager.apply("com.welvelio.slider.$it") }
    tasks.map(project.tasks::getByName).forEach { task -> task.actions.forEach { it.execute(task) } }
}

// A failing task ends main with its exception and a non-zero exit.
fun main(args: Array<String>) = gradle(
    File(if ("-p" in args) args[args.indexOf("-p") + 1] else "."),
    args.filter { it.startsWith("-P") }.associate { it.drop(2).substringBefore("=") to it.substringAfter("=") },
    args.filterIndexed { i, arg -> !arg.startsWith("-") && args.getOrNull(i - 1) != "-p" },
)

package by.dratalix.exam

import android.graphics.Bitmap
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start command's host: Robolectric plays the device that starts MainActivity, then this plays
 * the steps of -Dsteps= (separated by ';'): a text taps the node showing it, desc:X taps the node
 * described as X, type:X types into the text field, back presses system back, wait:N lets N
 * seconds pass. After the launch and each step it prints the screen's texts and writes
 * target/screens/NN.png. Its name keeps it out of the default test run.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppLauncher {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun start() {
        val steps = System.getProperty("steps").orEmpty().split(';').map { it.trim() }.filter { it.isNotEmpty() }
        show(0, "launch")
        steps.forEachIndexed { i, step ->
            when {
                step == "back" -> rule.back()
                step.startsWith("wait:") -> rule.mainClock.advanceTimeBy(step.removePrefix("wait:").toLong() * 1000)
                step.startsWith("type:") -> rule.onNode(hasSetTextAction()).performTextInput(step.removePrefix("type:"))
                step.startsWith("desc:") -> tap(hasContentDescription(step.removePrefix("desc:")))
                else -> tap(showsText(step))
            }
            rule.waitForIdle()
            show(i + 1, step)
        }
    }

    private fun tap(matcher: SemanticsMatcher) {
        if (rule.onAllNodes(matcher).fetchSemanticsNodes().isEmpty()) {
            // Lazy lists compose only what is on screen: scroll the node into view first.
            rule.onAllNodes(hasScrollToNodeAction()).fetchSemanticsNodes().indices.forEach {
                runCatching { rule.onAllNodes(hasScrollToNodeAction())[it].performScrollToNode(matcher) }
            }
        }
        rule.onAllNodes(matcher).onFirst().performClick()
    }

    // A text matches with its surrounding spaces trimmed (" Пройти ещё раз" is tapped as "Пройти ещё раз").
    private fun showsText(text: String) = SemanticsMatcher("shows '$text'") { node ->
        node.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text.trim() == text }
    }

    private fun show(n: Int, step: String) {
        if (rule.activity.isFinishing) {
            println("== $n. $step: the app has closed")
            return
        }
        // Images (coil) load on other threads: give them a moment of real time to arrive.
        repeat(5) { Thread.sleep(100); rule.waitForIdle() }
        println("== $n. $step")
        rule.onAllNodes(isRoot()).fetchSemanticsNodes().forEach { root -> printTexts(root) }
        val dir = File("target/screens").apply { mkdirs() }
        val bitmap = rule.drawWindow()
        File(dir, "%02d.png".format(n)).outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    private fun printTexts(node: SemanticsNode) {
        node.config.getOrNull(SemanticsProperties.Text)?.forEach { println("  " + it.text) }
        node.config.getOrNull(SemanticsProperties.EditableText)?.let { println("  [" + it.text + "]") }
        node.children.forEach { printTexts(it) }
    }
}

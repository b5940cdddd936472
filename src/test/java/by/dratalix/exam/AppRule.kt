/*
 * Extension helpers that drive MainActivity in Robolectric tests the way a user would: tap by
 * visible text, press home or back, type a search, and read pixels from the drawn window. Each
 * action ends with waitForIdle, so the next check sees a settled screen.
 */
package by.dratalix.exam

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.rules.ActivityScenarioRule

typealias AppRule = AndroidComposeTestRule<ActivityScenarioRule<MainActivity>, MainActivity>

/** Taps the first node showing exactly this text, as a person taps what they read. */
fun AppRule.tap(text: String) {
    // When several nodes show the same text, onFirst takes the first one in tree order. It fails
    // if no node matches.
    onAllNodes(hasText(text)).onFirst().performClick()
    waitForIdle()
}

fun AppRule.home() {
    onNode(hasContentDescription("Главная") and hasClickAction()).performClick()
    waitForIdle()
}

fun AppRule.back() {
    // Back goes through the activity's OnBackPressedDispatcher on the UI thread, so the
    // BackHandler callbacks in the screens receive it.
    runOnUiThread { activity.onBackPressedDispatcher.onBackPressed() }
    waitForIdle()
}

fun AppRule.shows(text: String, substring: Boolean = false): Boolean =
    onAllNodes(hasText(text, substring = substring)).fetchSemanticsNodes().isNotEmpty()

fun AppRule.search(query: String) {
    // The field is cleared first, so an earlier query is replaced rather than extended. onNode
    // requires exactly one text field to be on screen.
    onNode(hasSetTextAction()).performTextClearance()
    onNode(hasSetTextAction()).performTextInput(query)
    onNode(hasContentDescription("Поиск") and hasClickAction()).performClick()
    waitForIdle()
}

/** The activity's window as drawn now (needs native graphics). */
fun AppRule.drawWindow(): Bitmap {
    lateinit var bitmap: Bitmap
    runOnUiThread {
        val view = activity.window.decorView
        // The decor view must already have a non-zero size, or createBitmap throws.
        bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
    }
    return bitmap
}

/** The colour drawn a fifth of the way into the node, at its middle height. */
fun AppRule.colourIn(matcher: SemanticsMatcher): Int {
    val bounds = onNode(matcher).fetchSemanticsNode().boundsInWindow
    // Samples at the vertical centre of the node. For example, a node spanning x 100..200 is
    // sampled at x 120.
    return drawWindow().getPixel((bounds.left + bounds.width / 5).toInt(), bounds.center.y.toInt())
}

package by.dratalix.exam

import androidx.compose.ui.unit.dp

/**
 * Shared dp sizes, so changing a value here changes every place that reads it.
 */
object UiDimens {

    /** General screen padding */
    val ScreenPadding = 16.dp

    /** Spacing between cards */
    val CardSpacing = 12.dp

    /** Spacing between buttons */
    val ButtonSpacing = 12.dp

    /** Corner radius for cards */
    val CardCornerRadius = 16.dp

    /** Internal content padding inside cards */
    val CardPadding = 16.dp

    /** Bottom safe padding */
    val BottomSafePadding = 12.dp
}

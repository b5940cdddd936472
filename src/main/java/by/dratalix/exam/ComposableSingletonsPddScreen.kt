/*
 * Stores this screen's fixed composable pieces as lambda values, so every caller gets the same
 * instance and no new lambda is built on each use. Five of them draw appendix titles with 3.dp
 * padding. The rest supply the search icon, the search label and two close-button texts. None
 * holds state or takes arguments, so they can be used in any order.
 */
package by.dratalix.exam

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

object ComposableSingletonsPddScreen {
    /**
     * Icon-only slot with no receiver, so it fits any plain composable slot. Accessibility
     * services read the content description because the icon shows no text.
     */
    internal val searchIcon: @Composable () -> Unit =
        {
            Icon(Icons.Outlined.Search, contentDescription = "Поиск")
        }

    /**
     * The ColumnScope receiver means this can only be invoked inside a column-scoped slot. The
     * four titles below share this shape and differ only in their text.
     */
    internal val trafficLightsTitle: @Composable ColumnScope.() -> Unit =
        {
            Text(
                "Приложение 1. Светофоры",
                modifier = Modifier.padding(3.dp),
            )
        }

    internal val roadSignsTitle: @Composable ColumnScope.() -> Unit =
        {
            Text(
                "Приложение 2. Дорожные знаки",
                modifier = Modifier.padding(3.dp),
            )
        }

    internal val markingTitle: @Composable ColumnScope.() -> Unit =
        {
            Text(
                "Приложение 3. Разметка",
                modifier = Modifier.padding(3.dp),
            )
        }

    internal val vehicleDefectsTitle: @Composable ColumnScope.() -> Unit =
        {
            Text(
                "Приложение 4. Неисправности ТС",
                modifier = Modifier.padding(3.dp),
            )
        }

    internal val vehicleMarksTitle: @Composable ColumnScope.() -> Unit =
        {
            Text(
                "Приложение 5. Опознавательные знаки",
                modifier = Modifier.padding(3.dp),
            )
        }

    /**
     * Same text as lastCloseButtonText, but a separate instance.
     */
    internal val closeButtonText: @Composable RowScope.() -> Unit =
        {
            Text("Закрыть")
        }

    /**
     * Has no receiver, unlike the close-button texts, so it fits any plain composable slot.
     */
    internal val searchLabel: @Composable () -> Unit =
        {
            Text("Поиск")
        }

    /**
     * The RowScope receiver fits slots that take row content, such as a Material3 Button's
     * content.
     */
    internal val lastCloseButtonText: @Composable RowScope.() -> Unit =
        {
            Text("Закрыть")
        }
}

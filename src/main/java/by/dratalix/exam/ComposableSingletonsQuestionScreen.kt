/*
 * Stores two fixed composable lambdas for the question screen: a close-button text with a RowScope
 * receiver, and a bold 24.sp title for the dialog about a traffic-rule item.
 */
package by.dratalix.exam

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

object ComposableSingletonsQuestionScreen {
    internal val closeButtonText: @Composable RowScope.() -> Unit =
        {
            Text("Закрыть")
        }

    internal val ruleDialogTitle: @Composable () -> Unit =
        {
            Text("Пункт ПДД", fontSize = 24.sp, fontWeight = FontWeight.Bold)
        }
}

/*
 * Draws the start screen: a centred bold title over a column of five full-width buttons. Each
 * button calls one of the five callbacks the caller passes in.
 */
package by.dratalix.exam

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun MainMenuScreen(
    onOpenChapters: () -> Unit,
    onOpenTickets: () -> Unit,
    onOpenExam: () -> Unit,
    onOpenRules: () -> Unit,
    onOpenStatistics: () -> Unit
) {
    AppScreen {
        Spacer(Modifier.height(24.dp))

        // Modifier.align is available because AppScreen runs its content in a ColumnScope. Only
        // the title is centred, because the buttons span the full width anyway.
        Text(
            text = "Экзамен ПДД",
            modifier = Modifier.align(Alignment.CenterHorizontally),
            fontSize = 28.sp,
            fontWeight = FontWeight.Bold
        )

        Spacer(Modifier.height(24.dp))

        // Каждая кнопка только переключает экран в MainActivity
        listOf(
            "Тесты по главам" to onOpenChapters,
            "Билеты" to onOpenTickets,
            "Экзамен" to onOpenExam,
            "Правила ПДД" to onOpenRules,
            "Статистика" to onOpenStatistics
        ).forEach { (title, onClick) ->
            PrimaryButton(
                text = title,
                onClick = onClick,
                modifier = Modifier.fillMaxWidth()
            )
            // A spacer follows every button, the last one included, so the column ends with a gap
            // of UiDimens.ButtonSpacing.
            Spacer(Modifier.height(UiDimens.ButtonSpacing))
        }
    }
}

/*
 * Shows the passed and failed exam counts from ExamStatisticsRepository in one card below a home
 * button. System back is routed to onBack.
 */
package by.dratalix.exam

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun StatisticsScreen(
    onBack: () -> Unit,
    onOpenMainMenu: () -> Unit
) {
    val context = LocalContext.current

    BackHandler(onBack = onBack)

    // remember reads each count only once, when the screen enters composition. An exam recorded
    // while this screen stays composed does not change the numbers shown.
    val passed = remember { ExamStatisticsRepository.getPassedExams(context) }
    val failed = remember { ExamStatisticsRepository.getFailedExams(context) }

    AppScreen {
        NavigationBar(onHomeClick = onOpenMainMenu)

        Spacer(Modifier.height(16.dp))

        Text(
            "Статистика",
            fontSize = 28.sp,
            fontWeight = FontWeight.Bold
        )

        Spacer(Modifier.height(16.dp))

        AppCard {
            // On a fresh install both lines show 0, which is the repository's default.
            Text("Экзаменов сдано: $passed", fontSize = 18.sp)
            Spacer(Modifier.height(8.dp))
            Text("Экзаменов не сдано: $failed", fontSize = 18.sp)
        }
    }
}

/*
 * Shows the road-signs section as a title and a scrolling list of seven sign groups, each drawn as
 * a tappable card below the shared navigation bar. A tap passes the group's displayed Russian
 * title itself to onGroupClick, so callers must match on that exact string. System back goes to
 * onBackClick, while the bar receives onHomeClick.
 */
package by.dratalix.exam

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun RoadSignsScreen(onHomeClick: () -> Unit, onBackClick: () -> Unit, onGroupClick: (String) -> Unit) {
    // Registered while this screen is composed, so system back calls onBackClick instead of the
    // default handling.
    BackHandler(onBack = onBackClick)

    val groups = listOf(
        "Предупреждающие знаки",
        "Знаки приоритета",
        "Запрещающие знаки",
        "Предписывающие знаки",
        "Информационно-указательные знаки",
        "Знаки сервиса",
        "Таблички"
    ) // Сами 7 групп

    Column(modifier = Modifier.fillMaxSize().statusBarsPadding().padding(UiDimens.ScreenPadding)) {
        NavigationBar(onHomeClick)
        Spacer(modifier = Modifier.height(16.dp))
        Text(
            text = "Дорожные знаки",
            fontSize = 28.sp,
            fontWeight = FontWeight.Bold
        )
        Spacer(modifier = Modifier.height(16.dp))

        LazyColumn {
            // Half of CardSpacing above and below each card gives a full CardSpacing between
            // neighbours.
            items(groups) { group ->
                AppCard(modifier = Modifier.padding(vertical = UiDimens.CardSpacing / 2).clickable { onGroupClick(group) }) {
                    Text(text = group, fontSize = 18.sp, fontWeight = FontWeight.Medium)
                }
            }
            // Adds 16 dp of scrollable space after the last card.
            item {
                Spacer(modifier = Modifier.height(16.dp))
            }
        }
    }
}

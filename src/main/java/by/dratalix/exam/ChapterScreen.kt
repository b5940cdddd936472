/*
 * Shows a vertically scrolling screen that lists chapter topics under a navigation bar and a
 * title. The caller supplies the topics and three callbacks. A tap on a topic row passes that
 * topic's id to onTopicClick, a system back press goes to onBackClick, and the navigation bar
 * receives onMenuClick. The screen keeps no state of its own beyond its scroll position.
 */
package by.dratalix.exam

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun ChapterScreen(
    topics: List<Topic>,
    onTopicClick: (Int) -> Unit,
    onMenuClick: () -> Unit,
    onBackClick: () -> Unit
) {
    // Catches the system back press while this screen is in the composition, so control goes to
    // onBackClick and the default back handling does not run.
    BackHandler {
        onBackClick()
    }

    // Because padding comes before verticalScroll, the padding stays fixed around the viewport
    // while the content scrolls inside it.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .statusBarsPadding()
            .padding(UiDimens.ScreenPadding)
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {

        NavigationBar(onMenuClick)

        Spacer(Modifier.height(10.dp))

        // This align overrides the column's Start alignment for the title alone, so only the title
        // is centred.
        Text(
            text = "Тесты по главам",
            modifier = Modifier.align(Alignment.CenterHorizontally),
            fontSize = 22.sp,
            fontWeight = FontWeight.Medium
        )

        Spacer(Modifier.height(12.dp))

        /* -------- LIST OF CHAPTERS -------- */

        topics.forEach { topic ->

            AppCard(
                modifier = Modifier.padding(bottom = 12.dp)
            ) {

                // fillMaxWidth comes before clickable, so the whole row width is tappable, and
                // each tap sends topic.id rather than the row's position in the list.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable { onTopicClick(topic.id) },
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {

                    Spacer(Modifier.width(12.dp))

                    // weight(1f) gives the name all the width left over, which pushes the arrow to
                    // the right edge, and a long name wraps instead of squeezing the arrow out.
                    Text(
                        text = topic.name,
                        modifier = Modifier.weight(1f),
                        fontSize = 15.sp
                    )

                    Text(
                        text = "›",
                        color = Color.Gray,
                        fontSize = 24.sp
                    )
                }
            }
        }

        // Leaves empty space after the last card, so the last card can scroll up clear of the
        // bottom edge.
        Spacer(Modifier.height(50.dp))
    }
}

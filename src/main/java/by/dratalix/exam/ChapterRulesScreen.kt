/*
 * Shows the rules of one chapter as a scrolling list of tappable cards, each with the rule code in
 * bold followed by its text. The caller passes in the chapter number and its rules and handles all
 * navigation. A card tap goes to onRuleClick, system back to onBackClick, and the navigation bar
 * to onHomeClick.
 */
package by.dratalix.exam

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun ChapterRulesScreen(
    chapter: Int,
    rules: List<PddRule>,
    onRuleClick: (PddRule) -> Unit,
    onHomeClick: () -> Unit,
    onBackClick: () -> Unit
) {

    // Sends system back to the caller while this screen is shown.
    BackHandler { onBackClick() }
    // Scroll comes before padding, so the padding scrolls with the content. Status bar padding
    // comes first to keep the content below the status bar.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .statusBarsPadding()
            .verticalScroll(rememberScrollState())
            .padding(UiDimens.ScreenPadding),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {

        NavigationBar(onHomeClick = onHomeClick)

        Spacer(modifier = Modifier.height(10.dp))

        Text(
            text = "Глава $chapter",
            fontSize = 24.sp,
            fontWeight = FontWeight.Bold,
            modifier = Modifier.padding(bottom = 16.dp)
        )

        // Cards follow list order and are all composed at once. An empty list leaves only the
        // heading.
        rules.forEach { rule ->

            AppCard(
                modifier = Modifier
                    .padding(bottom = 4.dp)
                    .clickable { onRuleClick(rule) }
            ) {

                Text(
                    buildAnnotatedString {
                        withStyle(SpanStyle(fontWeight = FontWeight.Bold)) {
                            append(rule.ruleCode)
                        }
                        // Two spaces separate the bold code from the plain text.
                        append("  ")
                        append(rule.ruleText)
                    }
                )
            }
        }
        // Leaves blank space after the last card.
        Spacer(modifier = Modifier.height(50.dp))
    }
}

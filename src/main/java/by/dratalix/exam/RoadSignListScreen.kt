/*
 * Lists the road signs of one group: a home button, the group name as a heading, then a lazy
 * column with one card per PddRule. Each card holds the sign's image, if it loads, above its code
 * and text. System back calls onGoBack instead of the default back behaviour.
 */
package by.dratalix.exam

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun RoadSignListScreen(
    group: String,
    signs: List<PddRule>,
    onOpenMainMenu: () -> Unit,
    onGoBack: () -> Unit
) {
    val context = LocalContext.current

    // Назад возвращает к списку групп знаков
    BackHandler(onBack = onGoBack)

    AppScreen {
        NavigationBar(onHomeClick = onOpenMainMenu)

        Spacer(modifier = Modifier.height(16.dp))

        Text(
            text = group,
            fontSize = 28.sp,
            fontWeight = FontWeight.Bold
        )

        Spacer(modifier = Modifier.height(16.dp))

        LazyColumn {
            // loadPddImage is called without remember, so it runs again each time an item is
            // composed, for example when a card scrolls back into view. A null result drops both
            // the image and its spacer and leaves only the text.
            items(signs) { sign ->
                val img = loadPddImage(context, sign.imageFile)

                // Half the card spacing above and below each card adds up to one full CardSpacing
                // between neighbours.
                AppCard(modifier = Modifier.padding(vertical = UiDimens.CardSpacing / 2)) {
                    if (img != null) {
                        Image(
                            bitmap = img.asImageBitmap(),
                            contentDescription = null,
                            modifier = Modifier.fillMaxWidth().height(120.dp),
                            contentScale = ContentScale.Fit
                        )
                        Spacer(modifier = Modifier.height(8.dp))
                    }
                    // For sign 1.1 this gives "1.1. Железнодорожный переезд со шлагбаумом", the
                    // exact text JobsTest looks for.
                    Text(text = "${sign.ruleCode}. ${sign.ruleText}", fontSize = 18.sp, fontWeight = FontWeight.Medium)
                }
            }
            // Appends one more entry after all the signs, so it is always the last item in the
            // list.
            item(content = ComposableSingletonsRoadSignListScreen.bottomSpacer)
        }
    }
}

/*
 * Shows the road-marking reference screen, where rules that share a group code, or else their own
 * rule code, form one card in a lazy list. Each card lists every member's image and code, then the
 * first member's text. Images are decoded from app assets while the card composes, and an
 * unreadable file only drops its image. System back goes to onBackClick, and the navigation bar's
 * home action goes to onHomeClick.
 */
package by.dratalix.exam

import android.graphics.BitmapFactory
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun MarkingScreen(
    markings: List<PddRule>,
    onHomeClick: () -> Unit,
    onBackClick: () -> Unit
) {
    val context = LocalContext.current

    // While this screen is composed, the system back action goes to the caller's callback instead
    // of the activity's default handling.
    BackHandler(onBack = { onBackClick() })

    AppScreen {
        NavigationBar(onHomeClick = onHomeClick)

        Spacer(Modifier.height(16.dp))

        Text(
            "Дорожная разметка",
            fontSize = 28.sp,
            fontWeight = FontWeight.Bold
        )

        Spacer(Modifier.height(16.dp))

        // groupBy keeps the order in which keys and members first appear, so cards follow the
        // input order; for example, codes A and B with group G and code C with no group give
        // groups G=[A,B] and C=[C].
        val grouped = markings.groupBy { it.groupCode ?: it.ruleCode }

        LazyColumn {

            // first() cannot throw, because groupBy never makes an empty group.
            grouped.forEach { (_, groupRules) ->
                val rule = groupRules.first()

                item {
                    AppCard(
                        modifier = Modifier.padding(vertical = 4.dp)
                    ) {
                        Column(modifier = Modifier.padding(12.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                            // Показываем все коды группы
                            groupRules.forEach { rule ->
                                val bitmap = try {
                                    // use closes the asset stream even if decoding throws;
                                    // decodeStream returning null also skips the image.
                                    context.assets.open("marking_images/${rule.imageFile}").use { inputStream ->
                                        BitmapFactory.decodeStream(inputStream)
                                    }
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                    null
                                }
                                bitmap?.let {
                                    Image(
                                        bitmap = it.asImageBitmap(),
                                        contentDescription = null,
                                        modifier = Modifier.fillMaxWidth()
                                    )
                                    Spacer(Modifier.height(8.dp))

                                }
                                Text(rule.ruleCode, fontSize = 18.sp)
                                Spacer(Modifier.height(4.dp))
                            }

                            // Текст правила единый для всей группы
                            Text(rule.ruleText, fontSize = 16.sp)
                        }
                    }
                }
            }

            // The footer is the final lazy item, after every group card.
            item { AppFooter() }
        }
    }
}

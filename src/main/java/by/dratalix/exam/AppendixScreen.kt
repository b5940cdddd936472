/*
 * Shows one appendix section as a scrollable list of cards, with items fetched from PddRepository
 * by type. Each card shows an image decoded from assets, plus the rule code and text. When the
 * title is "Таблички", items are grouped, and each group becomes one card. That card lists every
 * member's image and code, followed by the first member's title and rule text. The system back
 * button and the navigation bar are routed to the caller's callbacks.
 */
package by.dratalix.exam

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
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
fun AppendixScreen(
    title: String,
    itemType: String,
    onHomeClick: () -> Unit,
    onBackClick: () -> Unit
) {
    val context = LocalContext.current

    // Обработка кнопки "Назад"
    BackHandler {
        onBackClick()
    }

    // itemType alone selects the items, while title only chooses the layout, so grouping applies
    // only when the caller passes a matching pair.
    val allItems = PddRepository.getAppendixItems(context, itemType)

    // Группировка только для "Табличек"
    val groupedItems = if (title == "Таблички") {
        // An item with a null groupCode keys on its ruleCode. groupBy keeps keys in first-seen
        // order, so if items 1 and 3 share group "A", they form one card placed where item 1 was.
        allItems.groupBy { it.groupCode ?: it.ruleCode }
    } else {
        // No other title reads this map, because the ungrouped branch iterates allItems directly.
        emptyMap()
    }

    AppScreen {
        // Единая навигационная панель
        NavigationBar(onHomeClick = onHomeClick)

        Spacer(modifier = Modifier.height(16.dp))

        // Заголовок
        Text(
            text = title,
            fontSize       = 28.sp,
            fontWeight     = FontWeight.Bold,
            modifier = Modifier.padding(horizontal = 16.dp)
        )

        Spacer(modifier = Modifier.height(16.dp))

        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(top = 8.dp, bottom = 140.dp)
        ) {
            if (title == "Таблички") {
                // Each whole group is a single lazy item, so all of a group's images are decoded
                // together when its card is composed.
                groupedItems.forEach { (_, groupItems) ->
                    val first = groupItems.first()
                    item {
                        AppCard(modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp)) {
                            Column {
                                // Only the first member supplies the group title and rule text;
                                // the other members add just an image and a code.
                                Text(text = first.groupTitle ?: "", fontSize = 20.sp, fontWeight = FontWeight.Bold)
                                Spacer(modifier = Modifier.height(12.dp))
                                groupItems.forEach { ruleItem ->
                                    val img = loadPddImage(context, ruleItem.imageFile)

                                    // If the image is missing or unreadable, only the code line is
                                    // shown for that member.
                                    if (img != null) {
                                        Image(
                                            bitmap = img.asImageBitmap(),
                                            contentDescription = null,
                                            modifier = Modifier.fillMaxWidth().height(120.dp),
                                            contentScale = ContentScale.Fit
                                        )
                                    }
                                    Text(text = ruleItem.ruleCode, fontWeight = FontWeight.Medium)
                                    Spacer(modifier = Modifier.height(8.dp))
                                }
                                Text(text = first.ruleText, fontSize = 16.sp)
                            }
                        }
                    }
                }
            } else {
                // Each item is its own lazy entry here, so its image is decoded only when the card
                // is composed.
                items(allItems) { ruleItem ->
                    val img = loadPddImage(context, ruleItem.imageFile)

                    AppCard(modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp)) {
                        Column {
                            if (img != null) {
                                Image(
                                    bitmap = img.asImageBitmap(),
                                    contentDescription = null,
                                    modifier = Modifier.fillMaxWidth().height(200.dp),
                                    contentScale = ContentScale.Fit
                                )
                                Spacer(modifier = Modifier.height(12.dp))
                            }
                            // Code and text are joined as "code. text", so code "3" with text
                            // "Stop" shows "3. Stop".
                            Text(text = "${ruleItem.ruleCode}. ${ruleItem.ruleText}", fontSize = 18.sp, fontWeight = FontWeight.Medium)
                        }
                    }
                }
            }
        }
    }
}

// Картинка из assets pdd_images/: без файла или с нечитаемым файлом null, и карточка показывает только текст
fun loadPddImage(context: Context, imageFile: String?): Bitmap? = try {
    // A null or blank name skips the assets lookup and returns null.
    if (!imageFile.isNullOrBlank()) {
        // use closes the stream after decoding, and a missing asset throws, which the catch turns
        // into null.
        context.assets.open("pdd_images/$imageFile").use { BitmapFactory.decodeStream(it) }
    } else null
} catch (e: Exception) { null }

/*
 * Renders one chapter row of a lazy list as a clickable card. It reads the chapter number at the
 * given position in items and passes that number, not the position, to onChapterClick.
 */
package by.dratalix.exam

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

class ChapterItemContent(
    private val items: List<Int>,
    private val onChapterClick: (Int) -> Unit
) {
  @Composable
  operator fun invoke(scope: LazyItemScope, index: Int) {
    val chapter = items[index]
    AppCard(
      modifier = Modifier.fillMaxWidth().padding(horizontal = 0.dp, vertical = 4.dp).clickable { onChapterClick(chapter) }
    ) {
      // A chapter with no entry in chapterTitles still renders, as "Глава N. " with an empty
      // title.
      val title = chapterTitles[chapter] ?: ""
      Text("Глава $chapter. $title", modifier = Modifier.padding(3.dp), style = MaterialTheme.typography.titleMedium)
    }
  }
}

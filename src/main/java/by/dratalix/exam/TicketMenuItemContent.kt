/*
 * Draws one cell of a lazy grid as a square, clickable card that shows a ticket id tinted by that
 * ticket's state. The list turns a grid index into a ticket id, the map gives that id's state, and
 * a click reports the id through the callback.
 */
package by.dratalix.exam

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

class TicketMenuItemContent(
    val items: List<Int>,
    val ticketStates: Map<Int, Int>,
    val onTicketClick: ((Int) -> Unit)
) {
    @Composable
    public operator fun invoke(
        scope: LazyGridItemScope,
        index: Int
    ) {
        // The index must lie within the bounds of items, or the lookup throws.
        val ticketId = items[index]
        val state = ticketStates[ticketId] ?: 0
        // Card background reflects the ticket's state; unknown tickets count as state 0
        val cardColor =
            when (state) {
                0 -> Color(0xFFDADADA)
                // Any state other than 0 or 1, such as 2 or -1, falls to the green else branch.
                1 -> Color(0xFFFFF3B0)
                else -> Color(0xFFC8F7C5)
            }
        val modifier = Modifier
            .fillMaxWidth()
            .aspectRatio(1f)
        // The same lambda is kept across recompositions until the callback or id changes; for
        // ticket 7 it calls onTicketClick(7).
        val onClick = remember(onTicketClick, ticketId) {
            { onTicketClick(ticketId) }
        }
        Card(
            modifier = modifier.clickable(onClick = onClick),
            colors = CardDefaults.cardColors(
              containerColor = cardColor,
            ),
        ) {
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center
            ) {
                Text(text = ticketId.toString())
            }
        }
    }
}

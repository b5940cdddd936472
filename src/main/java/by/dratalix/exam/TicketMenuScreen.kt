/*
 * Shows every ticket number as a cell in a five-column grid, coloured by its saved state, with a
 * button underneath that wipes all ticket results. The ticket numbers are read once. The state map
 * is held in Compose state, so the reset button can replace it and every cell redraws from the new
 * map.
 */
package by.dratalix.exam

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun TicketMenuScreen(
    onOpenTicket: (Int) -> Unit,
    onBack: () -> Unit,
    onOpenMainMenu: () -> Unit
) {
    val context = LocalContext.current

    BackHandler(onBack = onBack)

    // Ticket numbers in ascending order, as getTicketQuestionMap returns them.
    val tickets = remember { QuestionRepository.getTicketQuestionMap(context).keys.toList() }
    // Re-read after clearing so the grid recolours at once.
    var ticketStates by remember { mutableStateOf(UserProgressRepository.getAllTicketStates(context)) }

    AppScreen {
        NavigationBar(onHomeClick = onOpenMainMenu)

        Spacer(Modifier.height(10.dp))

        Text(
            text = "Билеты",
            modifier = Modifier.align(Alignment.CenterHorizontally),
            fontSize = 22.sp,
            fontWeight = FontWeight.Medium
        )

        Spacer(Modifier.height(12.dp))

        // This is rebuilt on every recomposition from the current ticketStates, so a replaced map
        // reaches each cell. The grid's items call it with the cell's index into tickets.
        val itemContent = TicketMenuItemContent(tickets, ticketStates, onOpenTicket)

        // weight(1f) gives the grid whatever height the column has left, which keeps the reset
        // button below it on screen. With the bundled two tickets, only two of the first row's
        // five cells are filled.
        LazyVerticalGrid(
            columns = GridCells.Fixed(5),
            modifier = Modifier.weight(1f),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // DefaultItemKey gives every ticket a null key, and the grid then keys cells by index.
            @Suppress("UNCHECKED_CAST")
            items(
                count = tickets.size,
                key = ItemKeyAt(DefaultItemKey, tickets) as (Int) -> Any,
                contentType = ContentTypeAt(DefaultItemKey, tickets)
            ) { index ->
                itemContent(this, index)
            }
        }

        Spacer(Modifier.height(UiDimens.ButtonSpacing))

        // The repository is cleared before the map is read again, so the new map already holds the
        // cleared results. JobsTest expects cell 1 to return to its unanswered colour after this
        // tap.
        PrimaryButton(
            text = "Сбросить результаты",
            onClick = {
                UserProgressRepository.clearTicketResults(context)
                ticketStates = UserProgressRepository.getAllTicketStates(context)
            },
            modifier = Modifier.fillMaxWidth()
        )
    }
}

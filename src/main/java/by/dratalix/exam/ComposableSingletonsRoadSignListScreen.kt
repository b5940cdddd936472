/*
 * Keeps one stored lambda that only adds 50.dp of empty vertical space. Its LazyItemScope receiver
 * limits it to the item slots of a lazy list.
 */
package by.dratalix.exam

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

object ComposableSingletonsRoadSignListScreen {
    internal val bottomSpacer: @Composable LazyItemScope.() -> Unit =
        {
            Spacer(Modifier.height(50.dp))
        }
}

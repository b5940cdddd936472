/*
 * Adds a fixed 50 dp vertical gap to lazy list content.
 */
package by.dratalix.exam

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun LazyItemScope.RoadSignsSpacer() {
    Spacer(Modifier.height(50.dp))
}

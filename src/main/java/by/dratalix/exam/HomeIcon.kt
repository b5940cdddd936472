/*
 * Shows the outlined Material home icon, with a Russian content description read by accessibility
 * services.
 */
package by.dratalix.exam

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Home
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

@Composable
fun HomeIcon() {
    Icon(
        imageVector = Icons.Outlined.Home,
        contentDescription = "Главная",
    )
}

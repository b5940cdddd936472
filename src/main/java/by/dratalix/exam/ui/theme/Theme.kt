package by.dratalix.exam.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable

/**
 * Always light: MainActivity pins night mode off and asks for dark status bar icons.
 */
@Composable
fun MyApplicationpddBelarusTheme(content: @Composable () -> Unit) {
    MaterialTheme(
        colorScheme = lightColorScheme(),
        content = content
    )
}

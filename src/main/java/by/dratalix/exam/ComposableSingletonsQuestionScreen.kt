package by.dratalix.exam

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

@Suppress("ktlint:standard:function-naming", "ktlint:standard:property-naming")
object ComposableSingletonsQuestionScreen {
    internal val `lambda$1504641683`: @Composable RowScope.() -> Unit =
        {
            Text("Закрыть")
        }

    internal val `lambda$88415578`: @Composable () -> Unit =
        {
            Text("Пункт ПДД", fontSize = 24.sp, fontWeight = FontWeight.Bold)
        }
}

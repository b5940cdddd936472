/*
 * Shows the exam outcome: a green or red banner with the pass or fail heading, the mistake count,
 * the given reason text, and buttons that hand control back through onRetry, onReview and onHome.
 * It keeps no state of its own, and every value and action comes from the caller.
 */
package by.dratalix.exam

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun ExamResultScreen(
    passed: Boolean,
    mistakes: Int,
    reason: String,
    onRetry: () -> Unit,
    onReview: () -> Unit,
    onHome: () -> Unit
) {
    Column(
        modifier = Modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {


            // The navigation bar's home action goes to the same onHome callback the caller
            // supplies.
            NavigationBar(onHomeClick = onHome)

            Spacer(Modifier.height(16.dp))

            AppCard {

                // Banner colour and heading text both switch on passed, so the two always agree.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(
                            color = if (passed)
                                Color(0xFF4CAF50)   // зелёный
                            else
                                Color(0xFFE53935), // красный
                            shape = RoundedCornerShape(12.dp)
                        )
                        .padding(horizontal = 16.dp, vertical = 12.dp),
                    contentAlignment = Alignment.TopStart
                ) {
                    Text(
                        text = if (passed)
                            "Экзамен сдан"
                        else
                            "Экзамен не сдан",
                        color = Color.White,
                        fontSize = 22.sp,
                        fontWeight = FontWeight.Bold
                    )
                }

                Spacer(Modifier.height(12.dp))

                // mistakes is shown exactly as passed in, and nothing here checks it against a
                // limit.
                Text("Ошибок: $mistakes")

                Spacer(Modifier.height(8.dp))

                // reason is displayed as given, so the caller has to compose any explanation of
                // the outcome.
                Text(reason)

                Spacer(Modifier.height(24.dp))

                // The two buttons only forward their clicks, and the caller's callbacks decide
                // what retry and review do.
                PrimaryButton(
                    text = " Пройти ещё раз",
                    onClick = onRetry,
                    modifier = Modifier.fillMaxWidth()
                )

                Spacer(Modifier.height(8.dp))

                PrimaryButton(
                    text = " Посмотреть ответы",
                    onClick = onReview,
                    modifier = Modifier.fillMaxWidth()
                )

                Spacer(Modifier.height(8.dp))

            }
    }
}

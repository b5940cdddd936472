/*
 * Holds one exam question's answer, visit and correctness flags as Compose state, so composables
 * that read them recompose.
 */
package by.dratalix.exam

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

class ExamQuestionState(
    val questionId: Int
) {
    var selectedAnswer: Int? by mutableStateOf(null)
    var visited: Boolean by mutableStateOf(false)
    var isCorrect: Boolean? by mutableStateOf(null)
}

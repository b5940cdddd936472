/*
 * Mutable progress of one exam: ticket, questions, position, mistakes and outcome flags.
 */
package by.dratalix.exam

data class ExamState(
    val ticketId: Int,
    val questions: List<ExamQuestionState>,
    var currentIndex: Int = 0,
    var mistakes: Int = 0,
    var finished: Boolean = false,
    var passed: Boolean = false
)

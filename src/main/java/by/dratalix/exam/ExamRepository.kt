/*
 * Picks a random ticket not yet marked used, records it, and turns its question ids into a fresh
 * exam starting at the first question with no mistakes.
 */
package by.dratalix.exam

import android.content.Context

object ExamRepository {

    fun createRandomExam(context: Context): ExamState {

        val ticketQuestionMap = QuestionRepository.getTicketQuestionMap(context)
        val allTickets = ticketQuestionMap.keys.toList()

        val usedTickets = ExamProgressRepository.getUsedTickets(context)

        val availableTickets = allTickets.filter { it !in usedTickets }

        // When every ticket has been used, start over from the full set
        val ticketId = if (availableTickets.isEmpty()) {
            ExamProgressRepository.clearUsedTickets(context)
            allTickets.random()
        } else {
            availableTickets.random()
        }

        // Runs after any clear, so a new round already counts the chosen ticket as used.
        ExamProgressRepository.addUsedTicket(context, ticketId)

        // A ticket with no entry in the map gives an exam with no questions.
        val questionIds = ticketQuestionMap[ticketId] ?: emptyList()

        val examQuestions = questionIds.map {
            ExamQuestionState(it)
        }.toMutableList()

        return ExamState(
            ticketId = ticketId,
            questions = examQuestions,
            currentIndex = 0,
            mistakes = 0,
            finished = false,
            passed = false
        )
    }

}

/*
 * Plays whole exams through the UI on the bundled data: passing with one mistake, failing on a
 * second wrong answer, and letting the timer run out. Each test reads the chosen ticket from
 * ExamProgressRepository after opening the exam, then checks the result screen and the statistics
 * counters.
 */
package by.dratalix.exam

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ExamTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    /** The answers of the exam's ticket, question by question, as the bundled data holds them. */
    private fun openExam(): List<Question> {
        rule.tap("Экзамен")
        // single() throws unless exactly one ticket has been recorded as used after the exam
        // opens.
        val ticket = ExamProgressRepository.getUsedTickets(rule.activity).single()
        return QuestionRepository.getQuestionIdsByTicket(rule.activity, ticket)
            .map { QuestionRepository.getQuestionById(rule.activity, it) }
    }

    @Test
    fun allAnsweredWithOneMistakePassesAndRetryTakesTheOtherTicket() {
        val questions = openExam()
        questions.forEachIndexed { i, question ->
            assertTrue(rule.shows("Вопрос ${i + 1} из 10"))
            // isCorrect == (i != 3) picks a right answer for every question except the fourth
            // (index 3), where it picks a wrong one. That makes nine right answers and one
            // mistake.
            rule.tap(question.answers.first { it.isCorrect == (i != 3) }.text)
        }
        assertTrue(rule.shows("Экзамен сдан"))
        assertTrue(rule.shows("Ошибок: 1"))
        assertEquals(1, ExamStatisticsRepository.getPassedExams(rule.activity))

        // The leading space is part of the button's text, and tap matches text exactly.
        rule.tap(" Пройти ещё раз")
        assertTrue(rule.shows("Вопрос 1 из 10"))
        // Retrying starts a new exam on the other ticket, so the used set grows from 1 to 2.
        assertEquals(2, ExamProgressRepository.getUsedTickets(rule.activity).size)
    }

    @Test
    fun secondMistakeFailsAtOnce() {
        val questions = openExam()
        // Only two questions are answered, because the exam ends on the second wrong answer.
        questions.take(2).forEach { question -> rule.tap(question.answers.first { !it.isCorrect }.text) }
        assertTrue(rule.shows("Экзамен не сдан"))
        assertTrue(rule.shows("Допущено две ошибки"))
        assertTrue(rule.shows("Ошибок: 2"))
        assertEquals(1, ExamStatisticsRepository.getFailedExams(rule.activity))
    }

    @Test
    fun timeOutFailsOnceAndTheReviewOpens() {
        val questions = openExam()
        // After 599 s, one second of the 600 s exam is left, shown as 00:01. The next second ends
        // the exam.
        rule.mainClock.advanceTimeBy(599_000)
        rule.waitForIdle()
        assertTrue(rule.shows("00:01"))
        rule.mainClock.advanceTimeBy(1_000)
        rule.waitForIdle()
        assertTrue(rule.shows("Время экзамена истекло"))

        rule.tap(" Посмотреть ответы")
        rule.mainClock.advanceTimeBy(5_000)
        rule.waitForIdle()
        assertTrue(rule.shows("Просмотр вопроса 1 из 10"))
        // Review marks the correct answer green although nothing was answered.
        val correct = questions[0].answers.first { it.isCorrect }.text
        assertEquals(0xFFE8F5E9.toInt(), rule.colourIn(hasText(correct) and hasClickAction()))
        // The count is still 1 after opening the review, so the timeout is counted only once.
        assertEquals(1, ExamStatisticsRepository.getFailedExams(rule.activity))

        // Back from the review returns to the result screen, not to the menu.
        rule.back()
        assertTrue(rule.shows("Время экзамена истекло"))
    }
}

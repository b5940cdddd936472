/*
 * Checks, directly against the bundled databases, the repository behaviour that the UI tests rely
 * on: rule lookup, stepping through topics and tickets, saving answers, ticket states and the
 * exam's choice of ticket. The expected numbers come from the bundled data, so changing that data
 * changes these tests.
 */
package by.dratalix.exam

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The rules the jobs rest on, read from the bundled databases. */
@RunWith(RobolectricTestRunner::class)
class RepositoryTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    @Test
    fun ruleInfoForACodeAListAnAppendixAndAnUnknownCode() {
        // A bare chapter number gives the header "Глава 9" and then the chapter and its items.
        // Each block starts with its code, and blocks are separated by blank lines.
        val prefix = QuestionRepository.getRuleInfo(context, "9")!!
        assertEquals("Глава 9", prefix.shortExplanation)
        assertEquals(listOf("9", "9.1", "9.2"), prefix.ruleText.trim().split("\n\n").map { it.substringBefore(" ") })

        // A comma-separated list returns one section per code, joined by a ruled separator. Each
        // section puts the code on its own line, followed by the item text, which starts with that
        // code again.
        val list = QuestionRepository.getRuleInfo(context, "9.1, 9.2")!!.ruleText.split("\n\n──────────\n\n")
        assertEquals(2, list.size)
        assertTrue(list[0].startsWith("9.1\n9.1 "))
        assertTrue(list[1].startsWith("9.2\n9.2 "))

        // "прил.2" resolves to an appendix, while an unknown code yields null.
        assertEquals("Приложение 2", QuestionRepository.getRuleInfo(context, "прил.2")!!.ruleNumber)
        assertNull(QuestionRepository.getRuleInfo(context, "99.9"))
    }

    @Test
    fun topicAndTicketStepsStopAtBothEnds() {
        // Topic 2 holds questions 1, 4, 7, 10, 12, 16, 19; ticket 2 holds 11..20.
        assertEquals(1, QuestionRepository.getFirstQuestionByTopic(context, 2).id)
        // Stepping past either end returns null; it does not wrap around.
        assertNull(QuestionRepository.getPrevQuestionByTopic(context, 2, 1))
        assertEquals(4, QuestionRepository.getNextQuestionByTopic(context, 2, 1)!!.id)
        assertEquals(16, QuestionRepository.getPrevQuestionByTopic(context, 2, 19)!!.id)
        assertNull(QuestionRepository.getNextQuestionByTopic(context, 2, 19))
        // Positions are 1-based: question 19 is the seventh in the topic.
        assertEquals(7, QuestionRepository.getQuestionPositionInTopic(context, 2, 19))
        assertEquals(7, QuestionRepository.getQuestionCountByTopic(context, 2))

        assertEquals(11, QuestionRepository.getFirstQuestionByTicket(context, 2).id)
        assertNull(QuestionRepository.getPrevQuestionByTicket(context, 2, 11))
        assertEquals(12, QuestionRepository.getNextQuestionByTicket(context, 2, 11)!!.id)
        assertNull(QuestionRepository.getNextQuestionByTicket(context, 2, 20))
        assertEquals(10, QuestionRepository.getQuestionPositionInTicket(context, 2, 20))
        assertEquals(10, QuestionRepository.getQuestionCountByTicket(context, 2))
    }

    @Test
    fun savingAnAnswerTwiceCountsBothAndKeepsTheLatest() {
        // Question 5 is saved twice: the answer index changes from 2 to 4, and the result from
        // wrong to right.
        UserProgressRepository.saveAnswer(context, 5, 2, false)
        UserProgressRepository.saveAnswer(context, 5, 4, true)
        assertEquals(4, UserProgressRepository.getSavedAnswer(context, 5))

        val db = SQLiteDatabase.openDatabase(UserDatabaseHelper.copyDatabase(context), null, SQLiteDatabase.OPEN_READONLY)
        // Expects one row for the question, an answered_count that counts both saves, and
        // is_correct from the latest save.
        db.rawQuery("SELECT COUNT(*), MAX(answered_count), MAX(is_correct) FROM user_answers WHERE question_id = ?", arrayOf("5")).use {
            it.moveToFirst()
            assertEquals(listOf(1, 2, 1), listOf(it.getInt(0), it.getInt(1), it.getInt(2)))
        }
        db.close()
    }

    @Test
    fun ticketStatesGoFromNoneToSomeToAllRight() {
        // Every ticket is in the map, and each has state 0 before any answer is saved.
        assertEquals(mapOf(1 to 0, 2 to 0), UserProgressRepository.getAllTicketStates(context))

        val ticket = QuestionRepository.getQuestionIdsByTicket(context, 1)
        // All ten questions answered with only the last one wrong gives state 1. Re-answering that
        // question correctly turns the ticket to 2.
        ticket.forEach { UserProgressRepository.saveAnswer(context, it, 1, it != ticket.last()) }
        assertEquals(1, UserProgressRepository.getAllTicketStates(context)[1])

        UserProgressRepository.saveAnswer(context, ticket.last(), 2, true)
        assertEquals(mapOf(1 to 2, 2 to 0), UserProgressRepository.getAllTicketStates(context))
    }

    @Test
    fun examTakesAnUnusedTicketAndStartsOverWhenAllAreUsed() {
        val first = ExamRepository.createRandomExam(context)
        val second = ExamRepository.createRandomExam(context)
        // Two exams in a row take different tickets while unused ones remain.
        assertNotEquals(first.ticketId, second.ticketId)
        assertEquals(10, second.questions.size)
        assertEquals(setOf(1, 2), ExamProgressRepository.getUsedTickets(context))

        // Once both tickets are used, the next exam clears the used set and records only its own
        // ticket.
        val third = ExamRepository.createRandomExam(context)
        assertEquals(setOf(third.ticketId), ExamProgressRepository.getUsedTickets(context))
    }
}

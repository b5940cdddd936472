/*
 * Records and reads per-question answers in the user_answers table and rolls them up into ticket
 * states. Each method gets the path from UserDatabaseHelper.copyDatabase, opens its own connection
 * and closes it before returning. saveAnswer keeps one row per question_id, and the ticket methods
 * match those rows against the question ids QuestionRepository gives for each ticket. Ticket state
 * codes are 0 for nothing answered, 1 for partly answered or some wrong, and 2 for every question
 * answered correctly.
 */
package by.dratalix.exam

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase

object UserProgressRepository {

    fun saveAnswer(
        context: Context,
        questionId: Int,
        selectedAnswer: Int,
        isCorrect: Boolean
    ) {
        val dbPath = UserDatabaseHelper.copyDatabase(context)
        val db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READWRITE)

        // Looks up an existing row only to read its counter; whether a row exists decides between
        // update and insert.
        val cursor = db.rawQuery(
            "SELECT answered_count\nFROM user_answers\nWHERE question_id = ?",
            arrayOf(questionId.toString())
        )

        val values = ContentValues().apply {
            put("question_id", questionId)
            put("selected_answer", selectedAnswer)
            put("is_correct", if (isCorrect) 1 else 0)
            // The timestamp is stored as a decimal string of epoch milliseconds.
            put("last_answer_time", System.currentTimeMillis().toString())
        }

        if (cursor.moveToFirst()) {
            val current = cursor.getInt(0)
            // On a repeat answer the counter grows by one, e.g. 2 becomes 3, and the new choice
            // and correctness replace the old ones.
            values.put("answered_count", current + 1)

            db.update(
                "user_answers",
                values,
                "question_id = ?",
                arrayOf(questionId.toString())
            )
        } else {
            values.put("answered_count", 1)
            db.insert("user_answers", null, values)
        }

        cursor.close()
        db.close()
    }

    fun getSavedAnswer(context: Context, questionId: Int): Int? {
        val dbPath = UserDatabaseHelper.copyDatabase(context)
        val db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READONLY)

        val cursor = db.rawQuery(
            "SELECT selected_answer\nFROM user_answers\nWHERE question_id = ?\nLIMIT 1",
            arrayOf(questionId.toString())
        )

        // Returns null when the question has no stored answer, so callers can tell an unanswered
        // question from any answer index.
        val answer = if (cursor.moveToFirst()) {
            cursor.getInt(0)
        } else {
            null
        }

        cursor.close()
        db.close()

        return answer
    }

    fun clearTicketResults(context: Context) {
        val dbPath = UserDatabaseHelper.copyDatabase(context)
        val db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READWRITE)
        // A null where clause removes every row, so the answers to all questions are cleared, not
        // just those of one ticket.
        db.delete("user_answers", null, null)
        db.close()
    }

    fun isQuestionAnswered(context: Context, questionId: Int): Boolean {
        val dbPath = UserDatabaseHelper.copyDatabase(context)
        val db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READONLY)

        val cursor = db.rawQuery(
            "SELECT COUNT(*)\nFROM user_answers\nWHERE question_id = ?",
            arrayOf(questionId.toString())
        )

        // COUNT(*) always yields exactly one row, so the result is read without checking
        // moveToFirst.
        cursor.moveToFirst()
        val answered = cursor.getInt(0) > 0

        cursor.close()
        db.close()

        return answered
    }

    fun getTicketState(context: Context, ticketId: Int): Int {
        val ticketQuestions = QuestionRepository.getQuestionIdsByTicket(context, ticketId)

        // A ticket with no questions reports state 0 without opening the database.
        if (ticketQuestions.isEmpty()) {
            return 0
        }

        val dbPath = UserDatabaseHelper.copyDatabase(context)
        val db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READONLY)

        var answeredCount = 0
        var correctCount = 0

        for (questionId in ticketQuestions) {
            val cursor = db.rawQuery(
                "SELECT is_correct\nFROM user_answers\nWHERE question_id = ?\nLIMIT 1",
                arrayOf(questionId.toString())
            )

            if (cursor.moveToFirst()) {
                answeredCount++
                if (cursor.getInt(0) == 1) {
                    correctCount++
                }
            }

            cursor.close()
        }

        db.close()

        return when {
            answeredCount == 0 -> 0
            // State 2 requires every question to be answered correctly: with 10 questions, 9
            // correct answers and one unanswered still give 1.
            correctCount == ticketQuestions.size -> 2
            else -> 1
        }
    }

    fun getAllTicketStates(context: Context): Map<Int, Int> {
        val ticketQuestionMap = QuestionRepository.getTicketQuestionMap(context)
        val answerMap = mutableMapOf<Int, Int>()

        val dbPath = UserDatabaseHelper.copyDatabase(context)
        val db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READONLY)

        // Loads all answers in one query instead of one query per question, then matches them to
        // tickets in memory.
        val cursor = db.rawQuery(
            """
        SELECT
            question_id,
            is_correct
        FROM user_answers
        """.trimIndent(),
            null
        )

        while (cursor.moveToNext()) {
            val questionId = cursor.getInt(0)
            val isCorrect = cursor.getInt(1)

            // If several rows share a question_id, the last one read wins.
            answerMap[questionId] = isCorrect
        }

        cursor.close()
        db.close()

        val ticketStates = mutableMapOf<Int, Int>()

        for ((ticketId, questionIds) in ticketQuestionMap) {

            var answeredCount = 0
            var correctCount = 0

            for (questionId in questionIds) {
                val isCorrect = answerMap[questionId]

                if (isCorrect != null) {
                    answeredCount++

                    if (isCorrect == 1) {
                        correctCount++
                    }
                }
            }

            val state = when {
                answeredCount == 0 -> 0
                // This is the same rule as getTicketState; a ticket with an empty id list has
                // answeredCount 0 and gets state 0.
                correctCount == questionIds.size -> 2
                else -> 1
            }

            ticketStates[ticketId] = state
        }

        return ticketStates
    }
}

/*
 * Answers read-only lookups against two SQLite databases: a questions database (tables questions,
 * answers, question_rules, chapters) and a rules database (table rules). Each method gets a file
 * path from DatabaseHelper, opens it with OPEN_READONLY, runs parameterized queries, maps rows to
 * Question, RuleInfo, Topic, ids or counts, then closes its cursors and database before returning.
 * Navigation by topic (chapter) or ticket first finds an id, then hands it to getQuestionById,
 * which opens its own connection. Methods keep no state between calls, so they can be called in
 * any order. A missing row is reported by throwing in some methods and by returning null in
 * others.
 */
package by.dratalix.exam

import android.content.Context
import android.database.sqlite.SQLiteDatabase

/**
 * Has no fields, so nothing is cached or shared between calls.
 */
object QuestionRepository {

    /**
     * Makes three queries on one connection: the question row, its answers, and one rule code.
     * Throws if the id has no question row.
     */
    fun getQuestionById(
        context: Context,
        questionId: Int
    ): Question {

        val path =
            DatabaseHelper.copyQuestionsDatabase(context)

        val db = SQLiteDatabase.openDatabase(
            path,
            null,
            SQLiteDatabase.OPEN_READONLY
        )

        val questionCursor = db.rawQuery(
            """
            SELECT id, question, image
            FROM questions
            WHERE id = ?
            """.trimIndent(),
            arrayOf(questionId.toString())
        )

        // Both handles are closed before the throw so a failed lookup does not leave the database
        // open.
        if (!questionCursor.moveToFirst()) {

            questionCursor.close()
            db.close()

            throw Exception("Вопрос не найден")
        }

        val id =
            questionCursor.getInt(0)

        val questionText =
            questionCursor.getString(1)

        // A NULL image column gives a null imagePath, which callers can read as no picture.
        val imagePath =
            if (questionCursor.isNull(2))
                null
            else
                questionCursor.getString(2)

        questionCursor.close()

        // Answers come back in position_no order, so list indexes follow the stored answer order.
        val answerCursor = db.rawQuery(
            """
            SELECT
                answer,
                is_correct
            FROM answers
            WHERE question_id = ?
            ORDER BY position_no
            """.trimIndent(),
            arrayOf(id.toString())
        )

        val answers =
            mutableListOf<Answer>()

        // получаем правило вопроса
        var questionRule: String? = null

        // Runs while answerCursor is still unread; the rule is needed before the loop below
        // because every Answer is built with it. With several rule rows only one is used, and with
        // no ORDER BY which one is up to SQLite.
        val ruleCursor =
            db.rawQuery(
                """
                SELECT rule_code
                FROM question_rules
                WHERE question_id = ?
                LIMIT 1
                """.trimIndent(),
                arrayOf(id.toString())
            )

        // With no rule row questionRule stays null, and every answer carries null.
        if (ruleCursor.moveToFirst()) {
            questionRule =
                ruleCursor.getString(0)
        }

        ruleCursor.close()


        // загружаем ответы
        while (answerCursor.moveToNext()) {

            val answerText =
                answerCursor.getString(0)

            // Only the stored value 1 counts as correct; 0, 2 or any other value gives false.
            val correct =
                answerCursor.getInt(1) == 1

            // The same rule string is copied into every answer of this question.
            answers.add(
                Answer(
                    answerText,
                    correct,
                    questionRule
                )
            )
        }

        answerCursor.close()
        db.close()

        return Question(
            id = id,
            text = questionText,
            imagePath = imagePath,
            answers = answers
        )
    }


    /**
     * Resolves a rule code to display text in three stages: comma-separated lists by recursion,
     * fixed appendix codes, and then a rules-table match on the code and all its dotted sub-codes.
     * Returns null when nothing matches.
     */
    fun getRuleInfo(
        context: Context,
        ruleNumber: String
    ): RuleInfo? {

        // Example: "2.1, 3" splits to ["2.1", "3"] and each part is looked up on its own. If no
        // part resolves, control falls through and the whole string, commas included, is tried as
        // a single code below.
        if (ruleNumber.contains(",")) {

            val rules =
                ruleNumber.split(",")
                    .map { it.trim() }

            val result =
                mutableListOf<String>()

            for (r in rules) {

                val info =
                    getRuleInfo(context, r)

                if (info != null) {

                    // Each block uses the part's own ruleNumber and its text. The chapter of each
                    // part is dropped, so the combined RuleInfo has an empty chapter.
                    result.add(
                        info.ruleNumber +
                                "\n" +
                                info.ruleText
                    )
                }
            }

            if (result.isNotEmpty()) {

                // Keeps the original list string as ruleNumber, and joins the blocks with a
                // horizontal-line separator between them.
                return RuleInfo(
                    ruleNumber,
                    "",
                    result.joinToString("\n\n──────────\n\n")
                )
            }
        }


        // приложения
        if (ruleNumber.equals("прил.2", true)) {
            // Appendix codes match without regard to case and return a fixed pointer text without
            // opening the rules database. The chapter is empty and the number shown is the
            // spelled-out name.
            return RuleInfo(
                "Приложение 2",
                "",
                "Смотри раздел Дорожные знаки в правилах"
            )
        }

        if (ruleNumber.equals("прил.3", true)) {
            return RuleInfo(
                "Приложение 3",
                "",
                "Смотри раздел Дорожная разметка в правилах"
            )
        }

        if (ruleNumber.equals("прил.4", true)) {
            return RuleInfo(
                "Приложение 4",
                "",
                "Смотри раздел Неисправности транспортных средств в правилах"
            )
        }

        if (ruleNumber.equals("прил.5", true)) {
            return RuleInfo(
                "Приложение 5",
                "",
                "Смотри раздел Опознавательные знаки транспортных средств в правилах"
            )
        }


        val path =
            DatabaseHelper.copyRulesDatabase(context)

        val db = SQLiteDatabase.openDatabase(
            path,
            null,
            SQLiteDatabase.OPEN_READONLY
        )

        // Matches the code itself and any code that starts with it plus a dot. For "2" that gives
        // "2", "2.1" and "2.1.3", but not "20". If rule_code is stored as text, ORDER BY sorts it
        // as a string, so "2.10" comes before "2.2".
        val cursor = db.rawQuery(
            """
            SELECT
                rule_code,
                chapter,
                rule_text
            FROM rules
            WHERE rule_code = ?
               OR rule_code LIKE ? || '.%'
            ORDER BY rule_code
            """.trimIndent(),
            arrayOf(ruleNumber, ruleNumber)
        )

        // Both handles are closed before the null return.
        if (!cursor.moveToFirst()) {

            cursor.close()
            db.close()

            return null
        }

        // The chapter comes from the first row only; sub-codes in later rows are assumed to share
        // it.
        val chapter =
            "Глава " + cursor.getInt(1)

        val sb =
            StringBuilder()

        // This is a do-while because moveToFirst already sits on the first row. Each row adds
        // "code text" and a blank line, so the result ends with two newlines.
        do {
            sb.append(cursor.getString(0))
                .append(" ")
                .append(cursor.getString(2))
                .append("\n\n")

        } while (cursor.moveToNext())

        // Stores the requested code, not the matched codes, as ruleNumber.
        val result =
            RuleInfo(
                ruleNumber,
                chapter,
                sb.toString()
            )

        cursor.close()
        db.close()

        return result
    }


    /**
     * Returns the largest question id.
     */
    fun getMaxQuestionId(
        context: Context
    ): Int {

        val path =
            DatabaseHelper.copyQuestionsDatabase(context)

        val db = SQLiteDatabase.openDatabase(
            path,
            null,
            SQLiteDatabase.OPEN_READONLY
        )

        // An aggregate without GROUP BY always yields exactly one row, which is why the
        // moveToFirst result is not checked.
        val cursor = db.rawQuery(
            """
            SELECT MAX(id)
            FROM questions
            """.trimIndent(),
            null
        )

        cursor.moveToFirst()

        val max =
            cursor.getInt(0)

        cursor.close()
        db.close()

        return max
    }


    /**
     * Reports whether a question row with this id exists.
     */
    fun hasQuestionId(
        context: Context,
        questionId: Int
    ): Boolean {

        val path =
            DatabaseHelper.copyQuestionsDatabase(context)

        val db = SQLiteDatabase.openDatabase(
            path,
            null,
            SQLiteDatabase.OPEN_READONLY
        )

        // COUNT(*) always returns one row, so exists is true only when the count is at least 1.
        val cursor = db.rawQuery(
            """
            SELECT COUNT(*)
            FROM questions
            WHERE id = ?
            """.trimIndent(),
            arrayOf(questionId.toString())
        )

        cursor.moveToFirst()

        val exists =
            cursor.getInt(0) > 0

        cursor.close()
        db.close()

        return exists
    }


    /**
     * Relies on a question with id 1 existing; if it does not, getQuestionById throws.
     */
    fun getFirstQuestion(
        context: Context
    ): Question {

        return getQuestionById(
            context,
            1
        )
    }

    /**
     * Lists chapters ordered by id as Topic values; an empty table gives an empty list.
     */
    fun getTopics(
        context: Context
    ): List<Topic> {

        val path =
            DatabaseHelper.copyQuestionsDatabase(context)

        val db = SQLiteDatabase.openDatabase(
            path,
            null,
            SQLiteDatabase.OPEN_READONLY
        )

        val cursor = db.rawQuery(
            """
            SELECT
                id,
                title
            FROM chapters
            ORDER BY id
            """.trimIndent(),
            null
        )

        val topics =
            mutableListOf<Topic>()

        while (cursor.moveToNext()) {

            topics.add(
                Topic(
                    cursor.getInt(0),
                    cursor.getString(1)
                )
            )
        }

        cursor.close()
        db.close()

        return topics
    }


    /**
     * Picks the lowest id in the chapter and loads it. Throws when the chapter has no questions.
     */
    fun getFirstQuestionByTopic(
        context: Context,
        topicId: Int
    ): Question {

        val path =
            DatabaseHelper.copyQuestionsDatabase(context)

        val db = SQLiteDatabase.openDatabase(
            path,
            null,
            SQLiteDatabase.OPEN_READONLY
        )

        val cursor = db.rawQuery(
            """
            SELECT id
            FROM questions
            WHERE chapter = ?
            ORDER BY id
            LIMIT 1
            """.trimIndent(),
            arrayOf(topicId.toString())
        )

        if (!cursor.moveToFirst()) {

            cursor.close()
            db.close()

            throw Exception(
                "Вопросы по теме не найдены"
            )
        }

        val questionId =
            cursor.getInt(0)

        cursor.close()
        db.close()

        return getQuestionById(
            context,
            questionId
        )
    }

    /**
     * Finds the nearest higher id in the same chapter, or null at the end of the chapter.
     * currentQuestionId need not belong to the chapter; the lookup is purely by id.
     */
    fun getNextQuestionByTopic(
        context: Context,
        topicId: Int,
        currentQuestionId: Int
    ): Question? {

        val path =
            DatabaseHelper.copyQuestionsDatabase(context)

        val db = SQLiteDatabase.openDatabase(
            path,
            null,
            SQLiteDatabase.OPEN_READONLY
        )

        val cursor = db.rawQuery(
            """
        SELECT id
        FROM questions
        WHERE chapter = ?
        AND id > ?
        ORDER BY id
        LIMIT 1
        """.trimIndent(),
            arrayOf(
                topicId.toString(),
                currentQuestionId.toString()
            )
        )

        // getQuestionById opens a second connection while this cursor is still open; both are
        // closed only afterwards.
        val question =
            if (cursor.moveToFirst())
                getQuestionById(
                    context,
                    cursor.getInt(0)
                )
            else
                null

        cursor.close()
        db.close()

        return question
    }

    /**
     * The mirror of getNextQuestionByTopic: ORDER BY id DESC with LIMIT 1 gives the nearest lower
     * id in the chapter, or null at the start.
     */
    fun getPrevQuestionByTopic(
        context: Context,
        topicId: Int,
        currentQuestionId: Int
    ): Question? {

        val path =
            DatabaseHelper.copyQuestionsDatabase(context)

        val db = SQLiteDatabase.openDatabase(
            path,
            null,
            SQLiteDatabase.OPEN_READONLY
        )

        val cursor = db.rawQuery(
            """
        SELECT id
        FROM questions
        WHERE chapter = ?
        AND id < ?
        ORDER BY id DESC
        LIMIT 1
        """.trimIndent(),
            arrayOf(
                topicId.toString(),
                currentQuestionId.toString()
            )
        )

        val question =
            if (cursor.moveToFirst())
                getQuestionById(
                    context,
                    cursor.getInt(0)
                )
            else
                null

        cursor.close()
        db.close()

        return question
    }

    /**
     * Gives a 1-based position by counting chapter ids up to and including questionId. Example:
     * chapter ids 5, 9 and 12 with questionId 9 give 2. An id outside the chapter still counts the
     * lower ids.
     */
    fun getQuestionPositionInTopic(
        context: Context,
        topicId: Int,
        questionId: Int
    ): Int {

        val path =
            DatabaseHelper.copyQuestionsDatabase(context)

        val db = SQLiteDatabase.openDatabase(
            path,
            null,
            SQLiteDatabase.OPEN_READONLY
        )

        val cursor = db.rawQuery(
            """
        SELECT COUNT(*)
        FROM questions
        WHERE chapter = ?
        AND id <= ?
        """.trimIndent(),
            arrayOf(
                topicId.toString(),
                questionId.toString()
            )
        )

        cursor.moveToFirst()

        val position =
            cursor.getInt(0)

        cursor.close()
        db.close()

        return position
    }

    /**
     * Total question count for the chapter; a chapter with no questions gives 0, not an error.
     */
    fun getQuestionCountByTopic(
        context: Context,
        topicId: Int
    ): Int {

        val path =
            DatabaseHelper.copyQuestionsDatabase(context)

        val db = SQLiteDatabase.openDatabase(
            path,
            null,
            SQLiteDatabase.OPEN_READONLY
        )

        val cursor = db.rawQuery(
            """
        SELECT COUNT(*)
        FROM questions
        WHERE chapter = ?
        """.trimIndent(),
            arrayOf(topicId.toString())
        )

        cursor.moveToFirst()

        val count =
            cursor.getInt(0)

        cursor.close()
        db.close()

        return count
    }

    /**
     * Loads the first question of a ticket by ticket_question order, and throws when the ticket
     * has no rows. Next and previous by ticket step by id instead, so the two orders agree only
     * when ticket_question rises with id.
     */
    fun getFirstQuestionByTicket(
        context: Context,
        ticketId: Int
    ): Question {

        val path =
            DatabaseHelper.copyQuestionsDatabase(context)

        val db = SQLiteDatabase.openDatabase(
            path,
            null,
            SQLiteDatabase.OPEN_READONLY
        )

        val cursor = db.rawQuery(
            """
        SELECT id
        FROM questions
        WHERE ticket = ?
        ORDER BY ticket_question
        LIMIT 1
        """.trimIndent(),
            arrayOf(ticketId.toString())
        )

        if (!cursor.moveToFirst()) {

            cursor.close()
            db.close()

            throw Exception("Билет не найден")
        }

        val questionId =
            cursor.getInt(0)

        cursor.close()
        db.close()

        return getQuestionById(
            context,
            questionId
        )
    }

    /**
     * Finds the nearest higher id within the ticket, or null after the last one.
     */
    fun getNextQuestionByTicket(
        context: Context,
        ticketId: Int,
        currentQuestionId: Int
    ): Question? {

        val path =
            DatabaseHelper.copyQuestionsDatabase(context)

        val db = SQLiteDatabase.openDatabase(
            path,
            null,
            SQLiteDatabase.OPEN_READONLY
        )

        val cursor = db.rawQuery(
            """
        SELECT id
        FROM questions
        WHERE ticket = ?
        AND id > ?
        ORDER BY id
        LIMIT 1
        """.trimIndent(),
            arrayOf(
                ticketId.toString(),
                currentQuestionId.toString()
            )
        )

        val question =
            if (cursor.moveToFirst())
                getQuestionById(
                    context,
                    cursor.getInt(0)
                )
            else
                null

        cursor.close()
        db.close()

        return question
    }

    /**
     * Finds the nearest lower id within the ticket, or null before the first one.
     */
    fun getPrevQuestionByTicket(
        context: Context,
        ticketId: Int,
        currentQuestionId: Int
    ): Question? {

        val path =
            DatabaseHelper.copyQuestionsDatabase(context)

        val db = SQLiteDatabase.openDatabase(
            path,
            null,
            SQLiteDatabase.OPEN_READONLY
        )

        val cursor = db.rawQuery(
            """
        SELECT id
        FROM questions
        WHERE ticket = ?
        AND id < ?
        ORDER BY id DESC
        LIMIT 1
        """.trimIndent(),
            arrayOf(
                ticketId.toString(),
                currentQuestionId.toString()
            )
        )

        val question =
            if (cursor.moveToFirst())
                getQuestionById(
                    context,
                    cursor.getInt(0)
                )
            else
                null

        cursor.close()
        db.close()

        return question
    }

    /**
     * Number of questions in the ticket; 0 when the ticket is unknown.
     */
    fun getQuestionCountByTicket(
        context: Context,
        ticketId: Int
    ): Int {

        val path =
            DatabaseHelper.copyQuestionsDatabase(context)

        val db = SQLiteDatabase.openDatabase(
            path,
            null,
            SQLiteDatabase.OPEN_READONLY
        )

        val cursor = db.rawQuery(
            """
        SELECT COUNT(*)
        FROM questions
        WHERE ticket = ?
        """.trimIndent(),
            arrayOf(ticketId.toString())
        )

        cursor.moveToFirst()

        val count =
            cursor.getInt(0)

        cursor.close()
        db.close()

        return count
    }

    /**
     * Gives a 1-based position within the ticket by counting ticket ids up to and including
     * currentQuestionId. Like the ticket navigation, this is ordered by id, not by
     * ticket_question.
     */
    fun getQuestionPositionInTicket(
        context: Context,
        ticketId: Int,
        currentQuestionId: Int
    ): Int {

        val path =
            DatabaseHelper.copyQuestionsDatabase(context)

        val db = SQLiteDatabase.openDatabase(
            path,
            null,
            SQLiteDatabase.OPEN_READONLY
        )

        val cursor = db.rawQuery(
            """
        SELECT COUNT(*)
        FROM questions
        WHERE ticket = ?
        AND id <= ?
        """.trimIndent(),
            arrayOf(
                ticketId.toString(),
                currentQuestionId.toString()
            )
        )

        cursor.moveToFirst()

        val position =
            cursor.getInt(0)

        cursor.close()
        db.close()

        return position
    }
    /**
     * Returns the ticket's question ids in ticket_question order; an unknown ticket gives an empty
     * list.
     */
    fun getQuestionIdsByTicket(
        context: Context,
        ticketId: Int
    ): List<Int> {

        val path =
            DatabaseHelper.copyQuestionsDatabase(context)

        val db = SQLiteDatabase.openDatabase(
            path,
            null,
            SQLiteDatabase.OPEN_READONLY
        )

        val cursor = db.rawQuery(
            """
        SELECT id
        FROM questions
        WHERE ticket = ?
        ORDER BY ticket_question
        """.trimIndent(),
            arrayOf(ticketId.toString())
        )

        val ids =
            mutableListOf<Int>()

        while (cursor.moveToNext()) {

            ids.add(cursor.getInt(0))
        }

        cursor.close()
        db.close()

        return ids
    }

    /**
     * Groups every question id by ticket in one pass. Rows are sorted by ticket and then
     * ticket_question, so each list is in ticket order. mutableMapOf keeps insertion order, so the
     * keys iterate in ascending ticket order.
     */
    fun getTicketQuestionMap(
        context: Context
    ): Map<Int, List<Int>> {

        val path =
            DatabaseHelper.copyQuestionsDatabase(context)

        val db = SQLiteDatabase.openDatabase(
            path,
            null,
            SQLiteDatabase.OPEN_READONLY
        )

        val cursor = db.rawQuery(
            """
        SELECT
            ticket,
            id
        FROM questions
        ORDER BY
            ticket,
            ticket_question
        """.trimIndent(),
            null
        )

        val map =
            mutableMapOf<Int, MutableList<Int>>()

        while (cursor.moveToNext()) {

            val ticket =
                cursor.getInt(0)

            val questionId =
                cursor.getInt(1)

            // A ticket's list is created on its first row; after this the key is present, so the
            // !! below finds a list.
            if (!map.containsKey(ticket)) {

                map[ticket] =
                    mutableListOf()
            }

            map[ticket]!!.add(questionId)
        }

        cursor.close()
        db.close()

        return map
    }
}

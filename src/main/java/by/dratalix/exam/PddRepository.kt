/*
 * Reads traffic rules, road signs and road markings from a SQLite database and turns each result
 * row into a PddRule. Every public method asks DatabaseHelper.copyRulesDatabase for the database
 * path, opens that file read-only, and runs one query. It then walks the cursor into a list and
 * closes the cursor and the database before returning, so no connection outlives a call. Rule
 * lookups by chapter, exact code or code prefix read the rules table. Signs, markings and other
 * appendix entries read appendix_items, and markings also take their pictures from marking_images.
 */
package by.dratalix.exam

import android.content.Context
import android.database.sqlite.SQLiteDatabase

/**
 * Has no fields, so its methods share no state and may be called in any order.
 */
object PddRepository {

    fun getChapters(context: Context): List<Int> {

        // openDatabase opens whatever file sits at this path, and with OPEN_READONLY it throws if
        // no database file exists there.
        val path = DatabaseHelper.copyRulesDatabase(context)

        val db = SQLiteDatabase.openDatabase(
            path,
            null,
            SQLiteDatabase.OPEN_READONLY
        )

        // DISTINCT with ORDER BY gives each chapter number once, in ascending order, and an empty
        // list when the rules table has no rows.
        val cursor = db.rawQuery(
            """
SELECT DISTINCT chapter
FROM rules
ORDER BY chapter
            """.trimIndent(),
            null
        )

        val list = ArrayList<Int>()

        while (cursor.moveToNext()) {
            list.add(cursor.getInt(0))
        }

        // The cursor is closed before the database that produced it.
        cursor.close()
        db.close()

        return list
    }

    /**
     * Returns every rule of one chapter ordered by rule_code, or an empty list for a chapter with
     * no rows.
     */
    fun getRulesByChapter(
        context: Context,
        chapter: Int
    ): List<PddRule> {

        val path = DatabaseHelper.copyRulesDatabase(context)

        val db = SQLiteDatabase.openDatabase(
            path,
            null,
            SQLiteDatabase.OPEN_READONLY
        )

        // rawQuery binds only strings, so the chapter number is passed as its text form.
        val cursor = db.rawQuery(
            """
SELECT
    chapter,
    rule_code,
    rule_text
FROM rules
WHERE chapter = ?
ORDER BY rule_code
            """.trimIndent(),
            arrayOf(chapter.toString())
        )

        val list = ArrayList<PddRule>()

        while (cursor.moveToNext()) {

            list.add(
                PddRule(
                    chapter = cursor.getInt(0),
                    ruleCode = cursor.getString(1),
                    ruleText = cursor.getString(2)
                )
            )
        }

        cursor.close()
        db.close()

        return list
    }

    /**
     * Finds a single rule by exact code, after trimming surrounding spaces from the input, and
     * returns null when nothing matches.
     */
    fun getRuleByCode(
        context: Context,
        ruleCode: String
    ): PddRule? {

        val path = DatabaseHelper.copyRulesDatabase(context)

        val db = SQLiteDatabase.openDatabase(
            path,
            null,
            SQLiteDatabase.OPEN_READONLY
        )

        // LIMIT 1 with no ORDER BY means that, if several rows share a code, one of them is
        // returned without a fixed choice.
        val cursor = db.rawQuery(
            """
SELECT
    chapter,
    rule_code,
    rule_text
FROM rules
WHERE rule_code = ?
LIMIT 1
            """.trimIndent(),
            arrayOf(ruleCode.trim())
        )

        var result: PddRule? = null

        // moveToFirst is false on an empty result, which leaves result null.
        if (cursor.moveToFirst()) {

            result = PddRule(
                chapter = cursor.getInt(0),
                ruleCode = cursor.getString(1),
                ruleText = cursor.getString(2)
            )
        }

        cursor.close()
        db.close()

        return result
    }

    /**
     * Returns the rule with this exact code plus all of its sub-points.
     */
    fun getRulesByPrefix(
        context: Context,
        ruleCode: String
    ): List<PddRule> {

        val path = DatabaseHelper.copyRulesDatabase(context)

        val db = SQLiteDatabase.openDatabase(
            path,
            null,
            SQLiteDatabase.OPEN_READONLY
        )

        val code = ruleCode.trim()

        // For input " 2.1 " the code becomes "2.1", so the query matches "2.1" and "2.1.3" through
        // the pattern "2.1.%", but not "2.10", because a dot must follow the code.
        val cursor = db.rawQuery(
            """
SELECT
    chapter,
    rule_code,
    rule_text
FROM rules
WHERE rule_code = ?
   OR rule_code LIKE ?
ORDER BY rule_code
            """.trimIndent(),
            arrayOf(
                code,
                "$code.%"
            )
        )

        val list = ArrayList<PddRule>()

        while (cursor.moveToNext()) {

            list.add(
                PddRule(
                    chapter = cursor.getInt(0),
                    ruleCode = cursor.getString(1),
                    ruleText = cursor.getString(2)
                )
            )
        }

        cursor.close()
        db.close()

        return list
    }

    /**
     * Returns the sign entries whose code starts with the number of the named group.
     */
    fun getRoadSigns(
        context: Context,
        group: String
    ): List<PddRule> {

        // Each sign group maps to the numbering prefix of its rule codes
        val prefix = when (group) {

            "Предупреждающие знаки" -> "1."
            "Знаки приоритета" -> "2."
            "Запрещающие знаки" -> "3."
            "Предписывающие знаки" -> "4."
            "Информационно-указательные знаки" -> "5."
            "Знаки сервиса" -> "6."
            "Таблички" -> "7."

            else -> ""
        }

        // An unrecognised group leaves the prefix empty, so the pattern is just "%" and every sign
        // object is returned.
        val path = DatabaseHelper.copyRulesDatabase(context)

        val db = SQLiteDatabase.openDatabase(
            path,
            null,
            SQLiteDatabase.OPEN_READONLY
        )

        // With prefix "1." the pattern "1.%" matches "1.1" and "1.25" but not "10.1". Only rows of
        // type SIGN with is_object = 1 qualify.
        val cursor = db.rawQuery(
            """
            SELECT
    chapter,
    rule_code,
    rule_text,
    is_object,
    image_file,
    group_code,
    group_title
FROM appendix_items
            WHERE item_type='SIGN'
            AND is_object=1
            AND rule_code LIKE ?
            ORDER BY rule_code
            """.trimIndent(),
            arrayOf(
                "$prefix%"
            )
        )

        val list = ArrayList<PddRule>()

        while (cursor.moveToNext()) {

            // A NULL code or text becomes an empty string because PddRule requires both. Only an
            // is_object value of exactly 1 counts as true, and the image and group fields stay
            // nullable.
            list.add(
                PddRule(
                    chapter = cursor.getInt(0),
                    ruleCode = cursor.getString(1) ?: "",
                    ruleText = cursor.getString(2) ?: "",

                    isObject = cursor.getInt(3) == 1,

                    imageFile = cursor.getString(4),

                    groupCode = cursor.getString(5),
                    groupTitle = cursor.getString(6)
                )
            )
        }

        cursor.close()
        db.close()

        return list
    }

    /**
     * Delegates to getMarkings and returns the same list.
     */
    fun getMarkingImages(
        context: Context
    ): List<PddRule> {

        return getMarkings(context)
    }

    /**
     * Returns every appendix item of type MARKING with its picture, if one exists.
     */
    fun getMarkings(
        context: Context
    ): List<PddRule> {

        val path = DatabaseHelper.copyRulesDatabase(context)

        val db = SQLiteDatabase.openDatabase(
            path,
            null,
            SQLiteDatabase.OPEN_READONLY
        )

        // The LEFT JOIN keeps markings that have no marking_images row, leaving their image_file
        // null. A code with several image rows appears once per row. The constant 1 makes isObject
        // true for every marking.
        val cursor = db.rawQuery(
            """
        SELECT
    a.chapter,
    a.rule_code,
    a.rule_text,
    1,
    m.image_file,
    a.group_code,
    a.group_title
FROM appendix_items a
LEFT JOIN marking_images m
    ON a.rule_code = m.marking_code
WHERE a.item_type='MARKING'
ORDER BY a.rule_code
            """.trimIndent(),
            null
        )

        val list = ArrayList<PddRule>()

        while (cursor.moveToNext()) {

            list.add(
                PddRule(
                    chapter = cursor.getInt(0),
                    ruleCode = cursor.getString(1) ?: "",
                    ruleText = cursor.getString(2) ?: "",

                    isObject = cursor.getInt(3) == 1,

                    imageFile = cursor.getString(4),

                    groupCode = cursor.getString(5),
                    groupTitle = cursor.getString(6)
                )
            )
        }

        cursor.close()
        db.close()

        return list
    }

    /**
     * Returns all appendix items of the given type with no is_object filter, unlike getRoadSigns.
     * An unknown type yields an empty list.
     */
    fun getAppendixItems(
        context: Context,
        itemType: String
    ): List<PddRule> {

        val path = DatabaseHelper.copyRulesDatabase(context)

        val db = SQLiteDatabase.openDatabase(
            path,
            null,
            SQLiteDatabase.OPEN_READONLY
        )

        val cursor = db.rawQuery(
            """
        SELECT
    chapter,
    rule_code,
    rule_text,
    is_object,
    image_file,
    group_code,
    group_title
FROM appendix_items
        WHERE item_type = ?
        ORDER BY rule_code
            """.trimIndent(),
            arrayOf(itemType)
        )

        val list = ArrayList<PddRule>()

        while (cursor.moveToNext()) {

            list.add(
                PddRule(
                    chapter = cursor.getInt(0),
                    ruleCode = cursor.getString(1) ?: "",
                    ruleText = cursor.getString(2) ?: "",

                    isObject = cursor.getInt(3) == 1,

                    imageFile = cursor.getString(4),

                    groupCode = cursor.getString(5),
                    groupTitle = cursor.getString(6)
                )
            )
        }

        cursor.close()
        db.close()

        return list
    }

}

/*
 * Copies the SQLite files bundled in assets into the app's internal files directory and returns
 * the absolute path of each copy, so callers can open it. Both methods follow the same steps and
 * differ only in the file name. Each call deletes any existing copy first, so the asset version
 * always replaces whatever the previous copy held.
 */
package by.dratalix.exam

import android.content.Context
import java.io.File
import java.io.FileOutputStream

object DatabaseHelper {

    private const val QUESTIONS_DB = "pdd_belarus_full.sqlite"
    private const val RULES_DB = "pdd_rules_v2.sqlite"

    // Метод для копирования основной базы
    fun copyQuestionsDatabase(context: Context): String {
        val dbFile = File(context.filesDir, QUESTIONS_DB)
        // Because this runs on every call, any changes written to the copied database since the
        // last call are lost.
        if (dbFile.exists()) dbFile.delete()  // Всегда обновляем

        // use closes both streams even if copyTo throws.
        context.assets.open(QUESTIONS_DB).use { input ->
            FileOutputStream(dbFile).use { output ->
                input.copyTo(output)
            }
        }
        return dbFile.absolutePath
    }

    // Метод для копирования базы Правил
    fun copyRulesDatabase(context: Context): String {
        val dbFile = File(context.filesDir, RULES_DB)
        if (dbFile.exists()) dbFile.delete()  // Обновляем

        context.assets.open(RULES_DB).use { input ->
            FileOutputStream(dbFile).use { output ->
                input.copyTo(output)
            }
        }
        return dbFile.absolutePath
    }
}

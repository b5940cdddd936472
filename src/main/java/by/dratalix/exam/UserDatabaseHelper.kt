/*
 * Returns the path to the user progress database, first copying the bundled asset into the app's
 * database directory.
 */
package by.dratalix.exam

import android.content.Context
import java.io.FileOutputStream

object UserDatabaseHelper {
    private const val DATABASE_NAME = "user_progress.sqlite"

    fun copyDatabase(context: Context): String {
        val file = context.getDatabasePath(DATABASE_NAME)
        // Copies only when the file is absent, so later calls keep the recorded progress.
        if (!file.exists()) {
            file.parentFile?.mkdirs()
            context.assets.open(DATABASE_NAME).use { input ->
                FileOutputStream(file).use { output -> input.copyTo(output) }
            }
        }
        return file.absolutePath
    }
}

/*
 * Keeps two persistent exam counters, passed and failed, in one private SharedPreferences file.
 * The getters return 0 until a count is first written, and each record call adds one through
 * increment.
 */
package by.dratalix.exam

import android.content.Context

object ExamStatisticsRepository {
    private const val PREFS_NAME = "exam_statistics"
    private const val PASSED_KEY = "passed_exams"
    private const val FAILED_KEY = "failed_exams"

    fun getPassedExams(context: Context): Int =
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getInt(PASSED_KEY, 0)

    fun getFailedExams(context: Context): Int =
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getInt(FAILED_KEY, 0)

    fun recordPassedExam(context: Context) {
        increment(context, PASSED_KEY)
    }

    fun recordFailedExam(context: Context) {
        increment(context, FAILED_KEY)
    }

    /**
     * Reads the current count, or 0 if the key is absent, and writes back count + 1. apply()
     * updates the in-memory prefs at once and writes to disk in the background, so a getInt right
     * after it already sees the new value.
     */
    private fun increment(context: Context, key: String) {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        prefs.edit()
            .putInt(key, prefs.getInt(key, 0) + 1)
            .apply()
    }
}

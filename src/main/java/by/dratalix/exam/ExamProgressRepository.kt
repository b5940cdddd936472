/*
 * Stores the set of used ticket ids in private SharedPreferences as strings. Reads parse them back
 * into integers. addUsedTicket reads the current set, adds the id and writes the whole set back.
 * clearUsedTickets removes the key, so the next read returns an empty set.
 */
package by.dratalix.exam

import android.content.Context

object ExamProgressRepository {
    private const val PREFS_NAME = "exam_progress"
    private const val USED_TICKETS_KEY = "used_tickets"

    fun getUsedTickets(context: Context): Set<Int> {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        // A missing key gives an empty set, and any stored entry that does not parse as an Int is
        // dropped.
        return prefs.getStringSet(USED_TICKETS_KEY, emptySet())
            ?.mapNotNull { it.toIntOrNull() }
            ?.toSet()
            ?: emptySet()
    }

    fun addUsedTicket(context: Context, ticketId: Int) {
        // Adding an id that is already there leaves the set unchanged. apply saves asynchronously.
        val current = getUsedTickets(context).toMutableSet()
        current.add(ticketId)
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .edit()
            .putStringSet(USED_TICKETS_KEY, current.map { it.toString() }.toSet())
            .apply()
    }

    fun clearUsedTickets(context: Context) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .edit()
            .remove(USED_TICKETS_KEY)
            .apply()
    }
}

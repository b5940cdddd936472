/*
 * Lists every navigation destination the app can show, from the menu to statistics.
 */
package by.dratalix.exam

// ================= РЭКРАНЫ ПРЫКЛАДУ (ALL SCREENS ENUM) =================
enum class Screen {
    MENU,
    CHAPTERS,
    QUESTIONS,
    TICKETS,
    EXAM,
    RULES,
    RULES_CHAPTER,
    RULE,
    ROAD_SIGNS,
    ROAD_SIGN_LIST,
    MARKING,
    APPENDIX,
    STATISTICS
}

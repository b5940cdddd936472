/*
 * Holds one row from the rules or appendix tables as an immutable value.
 */
package by.dratalix.exam

data class PddRule(
    val chapter: Int = 0,
    val ruleCode: String,
    val ruleText: String,
    val imageFile: String? = null,
    val isObject: Boolean = false,

    val groupCode: String? = null,
    val groupTitle: String? = null
)

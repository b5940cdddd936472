/*
 * Holds one answer option's text, correctness flag and optional rule reference.
 */
package by.dratalix.exam

data class Answer(
    val text: String,
    val isCorrect: Boolean,
    val ruleReference: String?
)

/*
 * Holds one question: its id, its text, an optional image path and its answers.
 */
package by.dratalix.exam

data class Question(val id: Int, val text: String, val imagePath: String?, val answers: List<Answer>)

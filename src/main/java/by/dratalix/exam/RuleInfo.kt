/*
 * Holds one traffic rule as text: its number, a short explanation and full wording.
 */
package by.dratalix.exam

data class RuleInfo(val ruleNumber: String, val shortExplanation: String, val ruleText: String)

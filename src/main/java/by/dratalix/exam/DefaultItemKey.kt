/*
 * Returns null for any item passed in.
 */
package by.dratalix.exam

object DefaultItemKey : (Any?) -> Nothing? { override fun invoke(item: Any?): Nothing? = null }

/*
 * Turns a list position into its item, then passes that item to key.
 */
package by.dratalix.exam

class ItemKeyAt(private val key: (Any?) -> Any?, private val items: List<Int>) : (Int) -> Any? {
  override fun invoke(index: Int): Any? = key(items[index])
}

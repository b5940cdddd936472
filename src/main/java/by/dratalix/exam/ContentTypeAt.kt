/*
 * Turns a list position into its item, then into that item's content type.
 */
package by.dratalix.exam

class ContentTypeAt(private val contentType: (Any?) -> Any?, private val items: List<Int>) : (Int) -> Any? {
  override fun invoke(index: Int): Any? = contentType(items[index])
}

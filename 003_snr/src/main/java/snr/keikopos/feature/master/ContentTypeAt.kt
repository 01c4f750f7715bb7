package snr.keikopos.feature.master

// Resolves the lazy-list content type of the item at an index.
class ContentTypeAt(
  private val contentType: (Any?) -> Any?,
  private val items: List<Any?>
) : (Int) -> Any? {
  /**
   * The index must be within items, the same bound as KeyAt.
   */
  override fun invoke(index: Int): Any? {
    return contentType(items[index])
  }
}

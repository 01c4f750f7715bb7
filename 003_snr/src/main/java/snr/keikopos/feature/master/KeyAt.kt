package snr.keikopos.feature.master

// Resolves the lazy-list key of the item at an index.
class KeyAt(
  private val key: (Any?) -> Any,
  private val items: List<Any?>
) : (Int) -> Any {
  /**
   * The index must be within items or this throws, and keys must be unique per item.
   */
  override fun invoke(index: Int): Any {
    return key(items[index])
  }
}

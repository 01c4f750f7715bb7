/*
 * Scrolls the list so the selected row sits two rows below the top, clamped at 0 (index 1 scrolls
 * to item 0).
 */
package snr.keikopos.feature.shared

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState

suspend fun scrollToSelectedIndex(
    listState: LazyListState,
    selectedIndexDelegate: MutableState<Int>
) {
    // Keep two items visible above the cursor
    val target = maxOf(0, selectedIndexDelegate.value - 2)
    listState.animateScrollToItem(target)
}

/*
 * Animates the list to two items before the selected index, never below 0, so index 5 puts item 3
 * at the top.
 */
package snr.keikopos.feature.shared

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState

suspend fun scrollToSelectedIndexAgain(
    listState: LazyListState,
    selectedIndexDelegate: MutableState<Int>
) {
    // Keep two items visible above the cursor
    val target = maxOf(0, selectedIndexDelegate.value - 2)
    listState.animateScrollToItem(target)
}

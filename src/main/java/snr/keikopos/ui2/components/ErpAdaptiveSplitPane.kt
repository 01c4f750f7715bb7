/*
 * Lays out a list pane and its form, choosing the layout from the width that BoxWithConstraints
 * measures. At 840dp or wider, both panes show side by side in a 60/40 row. Narrower, only one
 * pane shows: the form with a back bar while showMobileForm is set, otherwise the list.
 */
package snr.keikopos.ui2.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * A list beside its form: side by side from 840dp on; narrower, the form replaces the list while
 * showMobileForm is set, with a back button.
 */
@Composable
fun ErpAdaptiveSplitPane(
    showMobileForm: Boolean,
    onBackMobile: () -> Unit,
    mobileFormTitle: String,
    modifier: Modifier = Modifier,
    leftPane: @Composable () -> Unit,
    rightPane: @Composable () -> Unit,
    footer: @Composable RowScope.() -> Unit,
) = BoxWithConstraints(modifier) {
    // The form is built once as a lambda, so the wide and narrow branches show the same scrolling
    // body above the same footer.
    val form = @Composable {
        Column(Modifier.fillMaxSize()) {
            // Weight 1f gives the scrolling body only the height the footer leaves, so the footer
            // row stays pinned at the bottom however long the form grows.
            Column(Modifier.weight(1f).verticalScroll(rememberScrollState())) { rightPane() }
            Row(Modifier.fillMaxWidth().padding(12.dp), horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.End), content = footer)
        }
    }
    // For example, a 900dp window takes this branch, giving the list 540dp and the form 360dp.
    if (maxWidth >= 840.dp) Row(Modifier.fillMaxSize()) {
        Box(Modifier.weight(0.6f).fillMaxHeight()) { leftPane() }
        Box(Modifier.weight(0.4f).fillMaxHeight()) { form() }
    } else if (showMobileForm) Column(Modifier.fillMaxSize()) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The back button only calls onBackMobile. The list returns only once the caller
            // clears showMobileForm.
            IconButton(onBackMobile) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Kembali") }
            Text(mobileFormTitle, style = MaterialTheme.typography.titleSmall)
        }
        form()
    } else leftPane()
}

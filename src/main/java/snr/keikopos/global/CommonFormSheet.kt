/*
 * Shows a form inside CommonResponsiveSheet, and only while visible is true. The header row holds
 * the title, an optional subtitle, the caller's header actions and a close button. The content
 * column below scrolls only when scrollable is set. The width share of the dialog depends on
 * fillWidth and isWideScreen.
 */
package snr.keikopos.global

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SheetState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * A form in a sheet (a dialog on the desktop): a title row with the header actions and a close
 * button, then the content.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CommonFormSheet(
    visible: Boolean,
    onDismiss: () -> Unit,
    title: String,
    sheetState: SheetState,
    subtitle: String? = null,
    headerTrailing: (@Composable () -> Unit)? = null,
    isWideScreen: Boolean = true,
    fillWidth: Boolean = false,
    useSuspendLoadingLayout: Boolean = false,
    scrollable: Boolean = true,
    verticalArrangement: Arrangement.Vertical = Arrangement.Top,
    content: @Composable ColumnScope.() -> Unit,
) {
    // When hidden, nothing is composed, so the sheet and its content leave the composition.
    if (!visible) return
    // For example, a wide window without fillWidth gets 0.6 of the width, while a narrow window or
    // fillWidth gets 0.9.
    CommonResponsiveSheet(onDismiss, sheetState, desktopMaxWidth = if (fillWidth || !isWideScreen) 0.9f else 0.6f) {
        // The padding runs start 16, top 12, end 8 and bottom 4, so the close button sits nearer
        // the edge.
        Row(Modifier.fillMaxWidth().padding(16.dp, 12.dp, 8.dp, 4.dp), verticalAlignment = Alignment.CenterVertically) {
            // weight(1f) takes the free width and pushes the header actions and the close button
            // to the end.
            Column(Modifier.weight(1f)) {
                Text(title, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
                subtitle?.let { Text(it, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant) }
            }
            headerTrailing?.invoke()
            // The close button calls the same onDismiss as dismissing the sheet.
            CustomIconButton(Icons.Default.Close, onDismiss, contentDescription = "Tutup")
        }
        // Compose does not allow a lazy list inside verticalScroll without a bounded height, so
        // content holding a lazy list needs scrollable = false.
        Column(
            Modifier.fillMaxWidth().padding(16.dp, 4.dp, 16.dp, 16.dp).then(if (scrollable) Modifier.verticalScroll(rememberScrollState()) else Modifier),
            verticalArrangement = verticalArrangement,
            content = content,
        )
    }
}

/*
 * A header row with a back arrow, a title stacked over a subtitle, and actions supplied by the
 * caller. The back button only calls onBack, so the header itself does no navigation. The subtitle
 * line is always drawn, even when its text is empty.
 */
package snr.keikopos.global

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight

/** The title row of a screen or picker: back, title over subtitle, and actions at the end. */
@Composable
fun LocalHeaderSection(
    title: String,
    subtitle: String,
    onBack: () -> Unit,
    actions: @Composable RowScope.() -> Unit = {},
) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Kembali") }
        // weight(1f) gives the text column the width left by the back button and the actions, so
        // the actions stay at the row's end.
        Column(Modifier.weight(1f)) {
            Text(title, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
            Text(subtitle, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
        // Actions run in RowScope, so they may use weight or alignment themselves, and each one
        // added narrows the title column.
        actions()
    }
}

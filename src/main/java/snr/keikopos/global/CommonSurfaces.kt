/*
 * Holds the shared screen surfaces. One is a padded card for a screen's content. Another is the
 * top bar, drawn on CommonTopBarGradient with an optional back button, title and subtitle, and
 * actions. The last is a header with a title and a close button for sheets and panels.
 */
package snr.keikopos.global

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/** A card around a screen's content. */
@Composable
fun CommonSurfaceCard(modifier: Modifier = Modifier, content: @Composable ColumnScope.() -> Unit) {
    // Adds 8 dp outside the card and 12 dp inside, both from CommonUiDimens.
    Card(modifier.padding(CommonUiDimens.spacingSm)) { Column(Modifier.padding(CommonUiDimens.spacingMd), content = content) }
}

/** The top bar of a screen: back, title and subtitle, then the actions. */
@Composable
fun CommonTopAppBar(title: String, subtitle: String? = null, onBack: (() -> Unit)? = null, actions: @Composable RowScope.() -> Unit = {}) {
    // The bar fills the width on the gradient from CommonTopBarGradient.
    CommonTopBarGradient(Modifier.fillMaxWidth()) {
        Row(Modifier.fillMaxWidth().padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
            // The back button shows only when onBack is given; without it the title starts at the
            // bar's edge.
            onBack?.let { CustomIconButton(Icons.AutoMirrored.Filled.ArrowBack, it, contentDescription = "Kembali") }
            // weight(1f) lets the title column take the free width, so actions() sits at the end.
            Column(Modifier.weight(1f).padding(start = 8.dp)) {
                Text(title, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
                subtitle?.let { Text(it, style = MaterialTheme.typography.bodySmall) }
            }
            actions()
        }
    }
}

/** The header of a sheet or panel: title, subtitle and a close button. */
@Composable
fun LocalHeaderSection(title: String, subtitle: String? = null, onClose: () -> Unit) {
    // Unlike the top bar, the close button here is always shown.
    Row(Modifier.fillMaxWidth().padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            Text(title, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
            subtitle?.let { Text(it, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant) }
        }
        CustomIconButton(Icons.Default.Close, onClose, contentDescription = "Tutup")
    }
}

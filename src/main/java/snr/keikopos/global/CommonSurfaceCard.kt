/*
 * Draws content in a column on a Surface with medium corners and, by default, the surfaceVariant
 * colour. A click handler is attached only when onClick is given.
 */
package snr.keikopos.global

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

/** A card of grouped content; clickable when onClick is given. */
@Composable
fun CommonSurfaceCard(
    modifier: Modifier = Modifier,
    backgroundColor: Color = MaterialTheme.colorScheme.surfaceVariant,
    onClick: (() -> Unit)? = null,
    content: @Composable ColumnScope.() -> Unit,
) {
    // Without onClick the card gets no clickable modifier, so it takes no clicks and has no click
    // semantics.
    Surface(
        modifier = if (onClick != null) modifier.clickable(onClick = onClick) else modifier,
        shape = MaterialTheme.shapes.medium,
        color = backgroundColor,
    ) { Column(content = content) }
}

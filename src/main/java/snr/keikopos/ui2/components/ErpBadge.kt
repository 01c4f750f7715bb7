/*
 * Draws a one-line tag: the text in the given colour, framed by a faint border and fill of that
 * same colour on a 4dp rounded shape.
 */
package snr.keikopos.ui2.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * A small outlined tag (code, unit, price …) in the given colour.
 */
@Composable
fun ErpBadge(text: String, color: Color) {
    val bentuk = RoundedCornerShape(4.dp)
    // The border (40% alpha) and the fill (8%) share one shape, so the fill stays inside the
    // rounded outline. The padding comes after both, so it sits inside the frame.
    Text(
        text,
        modifier = Modifier.border(1.dp, color.copy(alpha = .4f), bentuk).background(color.copy(alpha = .08f), bentuk)
            .padding(horizontal = 6.dp, vertical = 1.dp),
        color = color,
        style = MaterialTheme.typography.labelSmall,
        maxLines = 1,
    )
}

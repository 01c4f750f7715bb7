/*
 * Draws a short text label on a rounded coloured background inside DenganTooltip, which is given
 * keterangan as its text. The text colour defaults to the theme surface colour, and the text is
 * cut with an ellipsis after maxLines lines.
 */
package snr.keikopos.global

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp

/** A small coloured label; keterangan, when given, is its tooltip. */
@Composable
fun BadgeBox(
    text: String,
    backgroundColor: Color,
    contentColor: Color? = null,
    maxLines: Int = 1,
    sizeSp: TextUnit = TextUnit.Unspecified,
    fontWeight: FontWeight? = null,
    keterangan: String? = null,
) = DenganTooltip(keterangan) {
    // fontSize defaults to Unspecified, which keeps the labelSmall size. The background comes
    // before the padding, so the colour also fills the padding.
    Text(
        text,
        color = contentColor ?: MaterialTheme.colorScheme.surface,
        style = MaterialTheme.typography.labelSmall,
        fontSize = sizeSp,
        fontWeight = fontWeight,
        maxLines = maxLines,
        overflow = TextOverflow.Ellipsis,
        modifier = Modifier.background(backgroundColor, RoundedCornerShape(6.dp)).padding(horizontal = 6.dp, vertical = 2.dp)
    )
}

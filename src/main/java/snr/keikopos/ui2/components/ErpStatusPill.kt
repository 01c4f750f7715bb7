/*
 * Draws a short status or count as a pill-shaped label. One tone, mapped onto the ERP palette,
 * sets both the text colour and the 12% tint behind it.
 */
package snr.keikopos.ui2.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import snr.keikopos.ui2.theme.rememberErpColors

enum class ErpPillTone { NEUTRAL, INFO, PRIMARY, SUCCESS, WARNING, DANGER }

/**
 * A short status or count in a rounded pill, tinted by its tone.
 */
@Composable
fun ErpStatusPill(text: String, tone: ErpPillTone = ErpPillTone.NEUTRAL) {
    val c = rememberErpColors()
    // INFO and PRIMARY share the accent colour, so they look the same; NEUTRAL uses the secondary
    // text colour.
    val warna = when (tone) {
        ErpPillTone.NEUTRAL -> c.textSecondary
        ErpPillTone.INFO, ErpPillTone.PRIMARY -> c.accentPrimary
        ErpPillTone.SUCCESS -> c.semanticSuccess
        ErpPillTone.WARNING -> c.semanticWarning
        ErpPillTone.DANGER -> c.semanticDanger
    }
    // RoundedCornerShape(50) rounds each corner by 50 percent of the size, so the pill's ends stay
    // fully round at any text length.
    Text(
        text,
        modifier = Modifier.background(warna.copy(alpha = .12f), RoundedCornerShape(50)).padding(horizontal = 10.dp, vertical = 3.dp),
        color = warna,
        style = MaterialTheme.typography.labelSmall.copy(fontWeight = FontWeight.SemiBold),
        maxLines = 1,
    )
}

/*
 * Wraps content in a plain Material tooltip showing teks, placed by the default tooltip position
 * provider, or draws the content alone when teks is null. CustomInput passes its helpText through
 * here.
 */
package snr.keikopos.global

import androidx.compose.material3.PlainTooltip
import androidx.compose.material3.Text
import androidx.compose.material3.TooltipBox
import androidx.compose.material3.TooltipDefaults
import androidx.compose.material3.rememberTooltipState
import androidx.compose.runtime.Composable

/** The content, with [teks] as its tooltip when given. */
@Composable
fun DenganTooltip(teks: String?, content: @Composable () -> Unit) {
    if (teks == null) content() else TooltipBox(
        positionProvider = TooltipDefaults.rememberTooltipPositionProvider(),
        tooltip = { PlainTooltip { Text(teks) } },
        state = rememberTooltipState(),
        content = content,
    )
}

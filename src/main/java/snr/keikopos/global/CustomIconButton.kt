/*
 * An icon button, optionally wrapped in a plain tooltip, whose default size and padding follow
 * LocalIconButtonRingkas. The defaults are read when the call is made. Where an enclosing text box
 * sets the local to true, a button gets 18 dp with 2 dp padding instead of 40 dp with 8 dp. Sizes
 * passed explicitly win either way.
 */
package snr.keikopos.global

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.PlainTooltip
import androidx.compose.material3.Text
import androidx.compose.material3.TooltipBox
import androidx.compose.material3.TooltipDefaults
import androidx.compose.material3.rememberTooltipState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** True inside a text box: an icon button that names no size is then compact, so the box's value keeps its room. */
val LocalIconButtonRingkas = compositionLocalOf { false }

/** An icon button with an optional tooltip. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CustomIconButton(
    icon: ImageVector,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    contentDescription: String? = null,
    tint: Color = LocalContentColor.current,
    size: Dp = if (LocalIconButtonRingkas.current) 18.dp else 40.dp,
    padding: Dp = if (LocalIconButtonRingkas.current) 2.dp else 8.dp,
    tooltipText: String? = null,
) {
    // The button is built once as a lambda, so the bare path and the tooltip path draw the same
    // content.
    val button = @Composable {
        IconButton(onClick = onClick, modifier = modifier.size(size)) {
            // The padding sits inside the button's size: a 40 dp button with 8 dp padding leaves
            // 24 dp for the icon, and the compact 18 dp with 2 dp leaves 14 dp.
            Icon(icon, contentDescription, tint = tint, modifier = Modifier.padding(padding))
        }
    }
    // A null tooltipText skips TooltipBox entirely, so plain buttons remember no tooltip state.
    if (tooltipText == null) button() else TooltipBox(
        positionProvider = TooltipDefaults.rememberTooltipPositionProvider(),
        tooltip = { PlainTooltip { Text(tooltipText) } },
        state = rememberTooltipState(),
    ) { button() }
}

package snr.keikopos.ui2.components

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import snr.keikopos.global.DenganTooltip
import snr.keikopos.ui2.theme.rememberErpColors

/** An icon button of the ERP screens: red for DANGER (or danger), the accent for PRIMARY; tooltip on hover. */
@Composable
fun ErpIconButton(
    icon: ImageVector,
    contentDescription: String,
    variant: ErpButtonVariant? = null,
    tooltip: String? = null,
    danger: Boolean = false,
    onClick: () -> Unit,
) {
    val c = rememberErpColors()
    val tinta = when {
        danger || variant == ErpButtonVariant.DANGER -> c.semanticDanger
        variant == ErpButtonVariant.PRIMARY -> c.accentPrimary
        else -> c.textPrimary
    }
    DenganTooltip(tooltip ?: contentDescription) {
        IconButton(onClick, Modifier.size(32.dp)) { Icon(icon, contentDescription, tint = tinta, modifier = Modifier.size(18.dp)) }
    }
}

/** An outlined button with an optional icon; help is its tooltip. */
@Composable
fun ErpOutlinedButton(text: String, onClick: () -> Unit, icon: ImageVector? = null, compact: Boolean = false, help: String? = null) {
    DenganTooltip(help) {
        OutlinedButton(onClick) {
            icon?.let { Icon(it, null, Modifier.size(if (compact) 16.dp else 18.dp)) }
            Text(text)
        }
    }
}

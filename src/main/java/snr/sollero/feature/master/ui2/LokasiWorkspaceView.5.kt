/*
 * Draws a titled surface card. A header row puts the title on the left and an optional action row
 * on the right, a fixed gap follows, and the caller's content goes below. The background and the
 * border share the erpShapes().pane shape. The padding is applied last, so the header and the
 * content sit inside the painted border. The card has no state of its own and only reads theme
 * colors and shapes.
 */
package snr.sollero.feature.master.ui2
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import snr.sollero.feature.master.controller.LokasiController
import snr.sollero.global.CustomDialog
import snr.sollero.global.DialogType
import snr.sollero.ui2.components.ErpAdaptiveSplitPane
import snr.sollero.ui2.components.ErpButton
import snr.sollero.ui2.components.ErpButtonVariant
import snr.sollero.ui2.components.ErpPillTone
import snr.sollero.ui2.components.ErpSearchField
import snr.sollero.ui2.components.ErpStatusPill
import snr.sollero.ui2.components.WinUiToggleSwitch
import snr.sollero.ui2.theme.erpColors
import snr.sollero.ui2.theme.erpShapes
import snr.sollero.ui2.theme.isDevDarkGlassTheme
import snr.sollero.ui2.theme.winUiGlass

/**
 * This is a titled panel with an optional trailing action row. The title stays on the left and the
 * actions on the right.
 */
@Composable
fun LokasiSectionCard(
    title: String,
    modifier: Modifier = Modifier,
    trailing: (@Composable () -> Unit)? = null,
    content: @Composable ColumnScope.() -> Unit
) {
    // The caller's modifier comes first in the chain. Any padding the caller passes therefore sits
    // outside the background and border, while the 12 dp padding here insets the content inside
    // them.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .background(
                color = erpColors().bgSurface,
                shape = erpShapes().pane
            )
            .border(
                BorderStroke(1.dp, erpColors().borderSubtle),
                erpShapes().pane
            )
            .padding(12.dp)
    ) {
        // SpaceBetween pushes the action row to the right edge even when the title is short.
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            // Using fill = false lets the title shrink to fit beside the trailing actions without
            // taking up all the free space, so the actions keep their natural width.
            Column(modifier = Modifier.weight(1f, fill = false)) {
                // No maxLines is set, so a long title wraps within the width the actions leave
                // free instead of pushing them off the card.
                Text(
                    text = title,
                    color = erpColors().textPrimary,
                    style = MaterialTheme.typography.titleSmall.copy(fontWeight = FontWeight.Bold)
                )
            }
            // When trailing is null, no action row is added.
            trailing?.let { actions ->
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The actions are spaced 8 dp apart and centered vertically against the title.
                    actions()
                }
            }
        }
        // This gap is always added, even when there is no trailing row and the content is empty.
        Spacer(Modifier.height(10.dp))
        // The content gets its own full-width Column, so callers lay out children in a ColumnScope
        // under the header.
        Column(modifier = Modifier.fillMaxWidth(), content = content)
    }
}

/*
 * A small floating help button placed in the bottom-right corner of the area that holds it. Its
 * Box fills all the space it is given, with 16 dp padding, so it belongs in a layer over the
 * screen content. Placed in a row or column, it would take up all the room.
 */
package snr.keikopos.global

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.HelpOutline
import androidx.compose.material3.Icon
import androidx.compose.material3.SmallFloatingActionButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import snr.keikopos.feature.help.HelpRequest

/** A floating button at the bottom right that asks for help. */
@Composable
fun HelpAssistantFloating() {
    Box(Modifier.fillMaxSize().padding(16.dp), contentAlignment = Alignment.BottomEnd) {
        // A click calls HelpRequest.minta with an empty string; the button holds no state of its
        // own.
        SmallFloatingActionButton(onClick = { HelpRequest.minta("") }) {
            Icon(Icons.AutoMirrored.Filled.HelpOutline, "Bantuan")
        }
    }
}

package snr.keikopos.feature.help

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.HelpOutline
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

/** A screen's help button: asks the main screen to open help on [screenTitle]. */
@Composable
fun HelpButton(screenTitle: String) {
    IconButton(onClick = { HelpRequest.minta(screenTitle) }) {
        Icon(Icons.AutoMirrored.Filled.HelpOutline, contentDescription = "Bantuan")
    }
}

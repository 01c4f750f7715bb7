package snr.keikopos.global.desktop

import androidx.compose.foundation.background
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp

/** The content layer of the desktop shell: a rounded surface beside the sidebar. */
fun Modifier.lapisanKontenFluent(): Modifier = composed {
    clip(RoundedCornerShape(topStart = 12.dp)).background(MaterialTheme.colorScheme.surface)
}

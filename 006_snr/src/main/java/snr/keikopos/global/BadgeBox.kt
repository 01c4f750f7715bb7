package snr.keikopos.global

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/** A small coloured label. */
@Composable
fun BadgeBox(text: String, backgroundColor: Color, contentColor: Color = MaterialTheme.colorScheme.surface) {
    Text(
        text,
        color = contentColor,
        style = MaterialTheme.typography.labelSmall,
        modifier = Modifier.background(backgroundColor, RoundedCornerShape(6.dp)).padding(horizontal = 6.dp, vertical = 2.dp)
    )
}

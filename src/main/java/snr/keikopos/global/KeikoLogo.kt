/*
 * Draws the program's mark: a filled circle in the theme's primary colour beside the program's
 * name in bold. size sets the circle's diameter and fontSize sets the name's size, so the two
 * scale apart while the gap between them stays 8 dp.
 */
package snr.keikopos.global

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp

/** The program's mark (a plain dot) and name. */
@Composable
fun KeikoLogo(size: Dp, fontSize: TextUnit) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        // The circle is a Box with only a background, so size alone decides its diameter; a zero
        // size hides it while the gap still shows.
        Box(Modifier.size(size).background(MaterialTheme.colorScheme.primary, CircleShape))
        Spacer(Modifier.width(8.dp))
        // The name is fixed text, not a parameter.
        Text("SolleRo", fontSize = fontSize, fontWeight = FontWeight.Bold)
    }
}

package snr.keikopos.global

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush

/** The background of a whole screen: a soft vertical gradient of the theme's surfaces. */
@Composable
fun CommonGradientBackground(modifier: Modifier = Modifier, content: @Composable BoxScope.() -> Unit) {
    val c = MaterialTheme.colorScheme
    Box(modifier.background(Brush.verticalGradient(listOf(c.surface, c.surfaceVariant))), content = content)
}

/** The background of a top bar. */
@Composable
fun CommonTopBarGradient(modifier: Modifier = Modifier, content: @Composable BoxScope.() -> Unit) {
    val c = MaterialTheme.colorScheme
    Box(modifier.background(Brush.horizontalGradient(listOf(c.primaryContainer, c.surface))), content = content)
}

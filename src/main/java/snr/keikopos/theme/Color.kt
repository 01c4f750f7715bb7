package snr.keikopos.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.graphics.luminance

val errorSoft = Color(0xFFE57373)
val successSoft = Color(0xFF81C784)
val neonAqua = Color(0xFF00ACC1)
val orangeMaterial = Color(0xFFFB8C00)
val Violet = Color(0xFF7E57C2)

/** The fill of a highlighted box: the colour made opaque and a little stronger against its theme. */
fun Color.isianTegas(): Color = lerp(copy(alpha = 1f), if (luminance() > 0.5f) Color.Black else Color.White, 0.08f)

/** Soft green and red-brown of the settlement grids: settled, and still owed. */
val Sage = Color(0xFF5E8C61)
val Terracotta = Color(0xFFC0583A)

/** The theme's error and text colours, for code that names them plainly. */
val Error: Color @Composable get() = MaterialTheme.colorScheme.error
val OnSurface: Color @Composable get() = MaterialTheme.colorScheme.onSurface
val OnSurfaceVariant: Color @Composable get() = MaterialTheme.colorScheme.onSurfaceVariant

/** A softer shade of a text colour, for hints and secondary icons. */
fun Color.teksRedup(): Color = copy(alpha = alpha * 0.6f)

/** A light fill of the colour, behind text in the colour itself or the theme's text. */
fun Color.isianLembut(): Color = copy(alpha = 0.12f)

/** The colour of a status word: red for a deleted or cancelled row, green otherwise. */
class Rona(val ink: Color)

@Composable
fun statusRona(status: String): Rona =
    Rona(if (status.uppercase() in setOf("DELETED", "BATAL", "DIHAPUS")) MaterialTheme.colorScheme.error else KeikoTheme.extraColors.success)

/** A line drawn a little firmer: the colour made opaque. */
fun Color.garisTegas(): Color = copy(alpha = 1f)

package snr.keikopos.theme

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.graphics.luminance

val errorSoft = Color(0xFFE57373)
val neonAqua = Color(0xFF00ACC1)
val orangeMaterial = Color(0xFFFB8C00)
val Violet = Color(0xFF7E57C2)

/** The fill of a highlighted box: the colour made opaque and a little stronger against its theme. */
fun Color.isianTegas(): Color = lerp(copy(alpha = 1f), if (luminance() > 0.5f) Color.Black else Color.White, 0.08f)

/** The colours of a status label. */
class Rona(val ink: Color)

/** The colour of a status: green while active (AKTIF), red otherwise. */
fun statusRona(teks: String): Rona = Rona(if (teks == "AKTIF") Color(0xFF2E7D32) else Color(0xFFC62828))

/** A line drawn a little firmer: the colour made opaque. */
fun Color.garisTegas(): Color = copy(alpha = 1f)

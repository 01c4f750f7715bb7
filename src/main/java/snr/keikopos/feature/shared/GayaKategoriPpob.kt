package snr.keikopos.feature.shared

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Data class mewakili gaya visual satu kategori PPOB — ikon, warna, dan label.
 */
public data class GayaKategoriPpob(
    public val ikon: ImageVector,
    public val warna: Color,
    public val label: String,
)

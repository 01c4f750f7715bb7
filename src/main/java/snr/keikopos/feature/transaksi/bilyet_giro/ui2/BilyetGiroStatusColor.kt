package snr.keikopos.feature.transaksi.bilyet_giro.ui2

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import snr.keikopos.db.entities.BilyetGiroEntity
import snr.keikopos.ui2.theme.ErpColorPalette

/**
 * Status color mapping for Bilyet Giro list.
 *
 * Danger: deleted (flag 1) or TOLAK
 * Success: CAIR
 * Warning: any other status
 */
class BilyetGiroStatusColor(private val colors: ErpColorPalette) {
    @Composable
    operator fun invoke(entity: BilyetGiroEntity): Color {
        return when {
            // Deleted is checked before status, so a deleted CAIR entry still shows danger. Status
            // matching is exact and case-sensitive; any other value gets warning.
            entity.isDeleted == 1 -> colors.semanticDanger
            entity.status == "TOLAK" -> colors.semanticDanger
            entity.status == "CAIR" -> colors.semanticSuccess
            else -> colors.semanticWarning
        }
    }
}

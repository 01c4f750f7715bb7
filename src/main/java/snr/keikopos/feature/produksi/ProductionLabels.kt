package snr.keikopos.feature.produksi

import androidx.compose.runtime.staticCompositionLocalOf

/** The names the production screens and menus use. */
data class ProductionLabels(val menuProduksi: String, val spk: String, val rekanan: String) {
    companion object {
        fun get(tipeUsaha: String?): ProductionLabels = ProductionLabels("Produksi", "SPK", "Rekanan")
    }
}

/** The production labels of the company in use. */
val LocalProductionLabels = staticCompositionLocalOf { ProductionLabels.get(null) }

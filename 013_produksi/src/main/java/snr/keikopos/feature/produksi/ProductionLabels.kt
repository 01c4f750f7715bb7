package snr.keikopos.feature.produksi

/** The names the production screens and menus use. */
data class ProductionLabels(val menuProduksi: String, val spk: String, val rekanan: String) {
    companion object {
        fun get(tipeUsaha: String?): ProductionLabels = ProductionLabels("Produksi", "SPK", "Rekanan")
    }
}

package snr.keikopos.feature.produksi

// ── Hitung sisa tutup SPK ─────────────────────────────────────────────────────
data class SisaTutupSpk(
    val sisaNilaiSerah: Double,   // Nilai serah sisa
    val sisaHppKain: Double,      // HPP kain sisa
    val totalFee: Double,         // Fee sisa total
    val qtyDiterima: Double,      // Qty yang sudah diterima
)

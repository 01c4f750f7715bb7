/*
 * Builds the help content for the operational-monitor tab of the Dashboard as one HelpSection,
 * using the Assessment icon and the theme's neonAqua color. Its five HelpItem entries explain
 * choosing a period, the money card, the attention list, the six pillar panels and exporting. The
 * money card and pillar panels describe their parts through fields, which are label-to-text Pair
 * values built with Kotlin's to. The other entries use steps. Figures given in the text, such as
 * the eight-row cap on the attention list or the 0–30/31–60/over-60-day aging bands, are literals
 * written to match other code and are not computed from it.
 */
package snr.keikopos.feature.help.items

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Assessment
import snr.keikopos.feature.help.HelpItem
import snr.keikopos.feature.help.HelpSection
import snr.keikopos.theme.neonAqua

/**
 * Has no parameters and builds new objects on every call. Its steps carry their own numbers inside
 * the text ("1. ", "2. ", …), so inserting, removing or reordering a step means renumbering the
 * following strings by hand. Only the first and last entries set relatedFeatures. The first one
 * lists this section's own title, "Pemantau Operasional".
 */
fun pemantauOperasionalSection(): HelpSection {
    // The theme value is read once into a local and passed only as the section color.
    val NeonAqua = neonAqua
    // Embedded quotes such as \"Operasional\" and \"saat ini\" are escaped because they sit inside
    // Kotlin string literals. Each fields entry keeps its label on the left of to and its
    // explanation on the right. Swapping the two sides would put the long text where the label
    // belongs.
    return HelpSection(
        title = "Pemantau Operasional",
        subtitle = "Memantau seluruh aktivitas usaha pada satu periode: uang, barang, produksi, tagihan, dan orang.",
        icon = Icons.Default.Assessment,
        color = NeonAqua,
        items = listOf(
            HelpItem(
                title = "Membuka & memilih periode",
                description = "Layar ini membaca semua pilar sekaligus untuk periode yang dipilih.",
                steps = listOf(
                    "1. Buka Dashboard, lalu pilih tab \"Operasional\".",
                    "2. Periode mengikuti pemilih periode Dashboard — satu pintu untuk semua tab.",
                    "3. Pilihan periode: Hari ini, 7 hari, 30 hari, Bulan ini, Tahun ini, atau Rentang bebas.",
                    "4. Untuk rentang bebas, isi tanggal Dari dan Sampai. Tanggal Sampai otomatis dihitung sampai akhir hari.",
                    "5. Tab Operasional membandingkan sendiri dengan periode sebelumnya yang sama panjang (mis. 1–9 vs 1–9 bulan lalu).",
                    "6. Semua angka dimuat sekali per perubahan periode — tidak ada angka yang berubah saat Anda menggulir.",
                ),
                relatedFeatures = listOf("Pemantau Operasional"),
            ),
            HelpItem(
                title = "Membaca kartu Uang",
                description = "Omzet, laba, dan ke mana uang benar-benar mengalir per jalur pembayaran.",
                fields = listOf(
                    "Omzet" to "Jumlah nilai jual barang pada periode — sama dengan laporan penjualan.",
                    "Laba kotor" to "Omzet dikurangi harga pokok barang yang terjual.",
                    "Laba bersih" to "Laba kotor dikurangi biaya operasional, selisih opname, dan retur.",
                    "Uang masuk" to "Dipisah Tunai dan per bank (BCA, Mandiri, …) dari penjualan dan penerimaan piutang.",
                    "Uang keluar" to "Pembayaran hutang supplier, biaya operasional, dan kas keluar — juga per jalur.",
                    "Belum cair" to "Nilai penjualan kredit yang belum dibayar pelanggan.",
                ),
                notes = listOf(
                    "Angka ini adalah mutasi periode, bukan saldo akhir kas. Saldo awal belum dihitung karena pembukuan belum lengkap.",
                    "Nama bank diambil dari daftar mesin EDC dan akun, bukan kode angka.",
                ),
            ),
            HelpItem(
                title = "Daftar \"Yang perlu perhatian\"",
                description = "Hal-hal yang biasanya menandakan uang atau barang bocor.",
                steps = listOf(
                    "1. Klik salah satu baris untuk langsung membuka layar asalnya (Hitung Kas, Stok, SPK, Daftar Piutang, dan seterusnya).",
                    "2. Selisih kas muncul bila uang tunai seharusnya tidak sama dengan setoran kasir.",
                    "3. \"Stok perlu dicek\" menggabungkan barang stok nol dan barang di bawah batas.",
                    "4. \"Penurunan harga\" adalah override harga yang dicatat beserta alasannya — bisa ditelusuri siapa pelakunya.",
                ),
                warnings = listOf(
                    "Daftar ini sengaja dibatasi maksimal delapan baris. Kalau kosong, artinya tidak ada anomali pada periode itu — bukan berarti layarnya rusak.",
                ),
            ),
            HelpItem(
                title = "Panel pilar & rinciannya",
                description = "Enam panel yang bisa dibuka-tutup; tiap panel punya tombol ke layar aslinya.",
                fields = listOf(
                    "DAGANG" to "Nota, rata-rata nilai nota, barang terlaris, override diskon, void, belanja per supplier/barang, pesanan belum terkirim.",
                    "KASIR" to "Per kasir per hari: modal, penjualan tunai, setoran, dan selisih.",
                    "STOK" to "Nilai stok, barang menipis, barang mati. Rincian per barang, per unit (barcode, tanggal beli, supplier, status, garansi), unit di rekanan (WIP), dan pecah stock.",
                    "PRODUKSI" to "SPK jalan/selesai/batal, rencana vs realisasi, bahan terpakai, sisa kewajiban ke rekanan, retur produksi.",
                    "TAGIHAN" to "Saldo piutang & hutang saat ini, umur tagihan 0–30/31–60/lebih dari 60 hari.",
                    "ORANG" to "Jumlah karyawan, gaji dibayar pada periode, kas bon yang belum lunas.",
                ),
                notes = listOf(
                    "Nilai stok, piutang, dan hutang adalah keadaan saat ini (bukan angka periode) — labelnya menyebut \"saat ini\".",
                    "Panel yang datanya belum ada tetap ditampilkan dengan tulisan \"belum ada transaksi\", supaya Anda tahu fiturnya tersedia.",
                ),
            ),
            HelpItem(
                title = "Ekspor & cetak",
                description = "Membawa angka periode ini keluar aplikasi.",
                steps = listOf(
                    "1. Klik Ekspor Excel untuk menyimpan semua panel ke berkas Excel (satu lembar ringkasan + satu lembar per pilar).",
                    "2. Berkas disimpan ke folder laporan yang sama dengan laporan lain, lalu langsung dibuka.",
                    "3. Tombol Cetak belum tersedia di layar ini; cetak dilakukan dari layar laporan masing-masing.",
                ),
                relatedFeatures = listOf("Laporan", "Dashboard"),
            ),
        ),
    )
}

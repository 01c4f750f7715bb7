/*
 * Builds the help content for the accounting area as one HelpSection, made entirely of Indonesian
 * string literals. The section carries the AccountBalance icon and the theme's errorSoft color.
 * Its nine HelpItem entries cover automatic journals, manual and batch journals, tax payment,
 * period and year-end closing, journal checks, the cost-of-goods method and cross-checking. Each
 * entry sets only the optional lists it needs, so HelpItem must supply defaults for the rest. All
 * behavior described in the text, such as PKP-only VAT lines or re-running a date overwriting its
 * auto journals, is hand-written prose, so it has to be edited whenever that behavior changes.
 */
package snr.keikopos.feature.help.items

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountBalance
import snr.keikopos.feature.help.HelpItem
import snr.keikopos.feature.help.HelpSection
import snr.keikopos.theme.errorSoft

/**
 * Takes no arguments and reads nothing but errorSoft and literals. Each call runs the HelpSection
 * and HelpItem constructors and listOf again, so callers get a freshly built section every time
 * rather than a shared one. The order of items in the list is the only order given to them here.
 * Steps are plain strings with no numbering of their own, unlike the operational-monitor section,
 * which writes "1. ", "2. " into its text. Some steps start with two spaces, as in the
 * automatic-journal entry where "  Penjualan tunai: ..." sits under "Jurnal terbentuk otomatis
 * saat:". Those spaces are part of the string, which is the only thing marking them as sub-points.
 */
fun akuntansiSection(): HelpSection {
    // The theme value is copied into a local once per call and used only as the section color, so
    // the color is whatever errorSoft holds when this function runs.
    val ErrorSoft = errorSoft
    // Several relatedFeatures entries repeat titles of items in this same list word for word, such
    // as "Jurnal Umum", "Proses Jurnal", "Tutup Buku" and "Cross-Check". Renaming an item's title
    // without updating those strings leaves them out of step. Others, such as "Connected CoA",
    // "Laporan Keuangan", "Setting" and "Laporan Pajak", match no title in this list. The Setor
    // Pajak notes name mapping keys like HUTANG_PPN and HUTANG_PPH23 as plain text, so renaming
    // those keys elsewhere does not change this help. The same holds for menu paths like "Tools >
    // Setting > Metode HPP" and key bindings like F5, F12 and Esc: they are literal text and are
    // not tied to the screens they describe.
    return HelpSection(
        title = "Akuntansi",
        subtitle = "Pencatatan akuntansi: CoA, Jurnal, dan laporan keuangan.",
        icon = Icons.Default.AccountBalance,
        color = ErrorSoft,
        items = listOf(
            HelpItem(
                title = "Jurnal Otomatis",
                description = "Semua transaksi otomatis menghasilkan jurnal (double-entry).",
                steps = listOf(
                    "Jurnal terbentuk otomatis saat:",
                    "  Penjualan tunai: Debit Kas, Kredit Penjualan + HPP.",
                    "  Penjualan piutang: Debit Piutang, Kredit Penjualan + HPP.",
                    "  Pembelian tunai: Debit Persediaan, Kredit Kas.",
                    "  Pembelian hutang: Debit Persediaan, Kredit Hutang.",
                    "  Retur: reversal jurnal asal.",
                    "  Stock Opname: selisih fisik menyesuaikan Persediaan dan akun 'BY. Penyesuaian Stock' — satu akun beban untuk dua arah (surplus mengurangi beban, bukan menambah pendapatan).",
                    "  Biaya Perolehan: masuk Persediaan.",
                ),
                notes = listOf(
                    "Lihat: Laporan > Akuntansi > Jurnal Umum (HTML — semua baris jurnal satu periode, bentuk sama dengan SP).",
                    "Manual: Akuntansi > Jurnal Umum.",
                    "Batch: Akuntansi > Proses Jurnal.",
                    "PPN hanya dijurnal untuk usaha PKP (Master Data > Perusahaan → PKP). Usaha non-PKP tidak memungut PPN, jadi tidak ada baris ke akun Hutang PPN.",
                    "Pendapatan penjualan dijurnal sebesar NILAI NOTA (semua item), bukan DPP — DPP hanya nilai barang ber-flag BKP dan dipakai untuk laporan PPN.",
                    "Jurnal lama bertanda PPN padahal non-PKP: batalkan & proses ulang jurnal auto periode itu (Akuntansi > Proses Jurnal), saldo lama dikoreksi lewat Jurnal Umum.",
                ),
                relatedFeatures = listOf("Jurnal Umum", "Proses Jurnal", "Connected CoA"),
            ),
            HelpItem(
                title = "Jurnal Umum",
                description = "Input jurnal manual — satu baris diisi di form entry (Posisi → Kode Akun → Keterangan → Nominal → Submit), hasilnya masuk grid. Bisa dikerjakan penuh dari keyboard.",
                steps = listOf(
                    "Buka Akuntansi > Jurnal Umum. Kursor sudah berada di isian 'Kode Akun'.",
                    "Isi 'Keterangan Jurnal' dan 'Tanggal Jurnal' (default hari ini).",
                    "Pilih 'Posisi': Debet atau Kredit — sisi baris yang sedang diisi.",
                    "Ketik kode akun (boleh juga potongan namanya) lalu Enter; nama akun terisi sendiri. F5 membuka daftar Cari Akun.",
                    "Enter di Keterangan pindah ke Nominal. Nominal yang masih kosong otomatis diisi SELISIH balance.",
                    "Enter di Nominal (atau tombol Submit) memasukkan baris ke grid kanan; isian dibersihkan untuk baris berikutnya.",
                    "Kalau jurnal belum balance, Posisi & Nominal baris berikutnya sudah disarankan ke sisi yang KURANG — tinggal isi akunnya.",
                    "Klik baris di grid untuk mengeditnya (tombol berubah jadi 'Update Baris'); ikon tempat sampah menghapus baris.",
                    "Perhatikan ringkasan Sub. Debet / Sub. Kredit / Balance di bawah grid — Balance hijau berarti sudah seimbang.",
                    "Simpan dengan F12 atau tombol 'Simpan Jurnal (F12)'.",
                    "Edit jurnal dari histori: klik ikon Edit — baris dimuat ke grid, ubah lalu klik 'Update Jurnal (F12)'.",
                    "Esc membatalkan baris yang sedang diisi/diedit; Esc lagi = keluar layar.",
                ),
                notes = listOf(
                    "Untuk penyesuaian akhir periode.",
                    "Jurnal AUTO (hasil transaksi) tidak bisa diedit/dihapus — ubah transaksi aslinya.",
                    "Saat edit, baris yang dihapus ikut terkirim ke perangkat lain lewat sync (bukan hilang diam-diam).",
                    "Keterangan baris tidak wajib — yang kosong otomatis diisi tanda '-'.",
                    "Di Cari Akun kotak pencarian langsung aktif: ketik, ↑/↓ memilih, Enter memakai akun yang tersorot.",
                ),
                relatedFeatures = listOf("Jurnal Otomatis", "Proses Jurnal"),
            ),
            HelpItem(
                title = "Proses Jurnal",
                description = "Jurnal batch dari transaksi.",
                steps = listOf(
                    "Buka Akuntansi > Proses Jurnal.",
                    "Pilih periode + jenis transaksi.",
                    "Klik 'Proses'.",
                    "Review, simpan.",
                ),
                notes = listOf(
                    "Jalankan di akhir hari/periode.",
                    "Pelunasan hutang expedisi ikut dijurnal di sini (jenis 'Hutang Expedisi'): D Hutang Expedisi bruto / K Kas-Bank-BG neto / K Hutang PPh 23. Transaksi expedisi yang belum diproses tidak muncul di buku besar.",
                    "Mengulang proses untuk satu tanggal MENIMPA jurnal auto hari itu (bukan menggandakan) — aman diulang setelah memperbaiki data.",
                ),
                relatedFeatures = listOf("Jurnal Umum"),
            ),
            HelpItem(
                title = "Setor Pajak",
                description = "Kewajiban pajak satu masa + catat setorannya ke kas negara.",
                steps = listOf(
                    "Buka Transaksi > Setor Pajak.",
                    "Pilih Bulan & Tahun masa pajak (bawaan: bulan lalu — setoran masa pajak dibayar bulan berikutnya).",
                    "Baca daftar kewajiban: PPN kurang bayar (PKP saja), PPh 21, PPh 23 rekanan & ekspedisi, PPh Final UMKM, PPh 25.",
                    "Klik 'Setor' pada baris yang dibayar — jumlah terisi otomatis sebesar sisa kewajiban.",
                    "Periksa akun pajak (bawaan dari pemetaan Connected CoA), pilih Kas/Bank sumber setoran, isi NTPN bila sudah ada.",
                    "Simpan: tercatat jurnal D akun pajak / K Kas-Bank, dan setorannya muncul di riwayat masa itu.",
                ),
                notes = listOf(
                    "Angka kewajiban dihitung dari sumber yang SAMA dengan laporan Pajak (sheet Kewajiban Masa), jadi tidak ada dua versi angka.",
                    "Jalankan Transaksi > Proses Jurnal untuk tanggal setor supaya jurnalnya masuk Buku Besar/Neraca.",
                    "PPh Final UMKM 0,5% dibebankan saat setor (akun 'Beban PPh Final') karena aplikasi belum mengakru beban itu tiap bulan.",
                    "PPh 25 = angsuran yang ditetapkan konsultan: nominalnya tidak dihitung aplikasi, layar ini hanya mencatat setorannya.",
                    "PPh 21 baru bernilai setelah transaksi Gaji dipakai (penggajian) — sebelum itu barisnya 0.",
                    "Pemetaan akun: Master Data > Connected CoA (HUTANG_PPN, HUTANG_PPH21, HUTANG_PPH23, BY_PPH_FINAL, UANG_MUKA_PAJAK). Akun 'Hutang PPh 23' baru ada di pemasangan baru — instalasi lama bisa menambahnya lewat CoA atau memetakan ke akun pajak sendiri di layar ini.",
                ),
                warnings = listOf(
                    "Periode yang sudah TUTUP BUKU tidak bisa disisipi setoran — catat di periode berjalan sebagai koreksi.",
                    "Setoran yang salah jangan dihapus diam-diam: pakai jurnal koreksi, sama seperti jurnal lain.",
                ),
                relatedFeatures = listOf("Proses Jurnal", "Connected CoA", "Laporan Pajak"),
            ),
            HelpItem(
                title = "Tutup Buku",
                description = "Tutup periode akuntansi.",
                steps = listOf(
                    "Buka Tools > Tutup Buku.",
                    "Pilih periode.",
                    "Review saldo akun.",
                    "Klik 'Tutup Buku'.",
                    "Periode terkunci.",
                ),
                warnings = listOf(
                    "Setelah ditutup, TIDAK BISA diubah.",
                    "Pastikan semua transaksi lengkap.",
                ),
                relatedFeatures = listOf("Jurnal Penutup", "Laporan Keuangan"),
            ),
            HelpItem(
                title = "Jurnal Penutup",
                description = "Jurnal penutup akhir tahun.",
                steps = listOf(
                    "Buka Tools > Jurnal Penutup.",
                    "Pilih tahun.",
                    "Review jurnal otomatis.",
                    "Simpan.",
                ),
                relatedFeatures = listOf("Tutup Buku"),
            ),
            HelpItem(
                title = "Cek Jurnal",
                description = "Diagnosa jurnal tidak balance.",
                steps = listOf(
                    "Buka Tools > Cek Jurnal.",
                    "Klik 'Cek Sekarang'.",
                    "Review hasil.",
                    "Perbaiki jika ada masalah.",
                ),
                notes = listOf(
                    "Jalankan berkala.",
                ),
                relatedFeatures = listOf("Jurnal Umum"),
            ),
            HelpItem(
                title = "Metode HPP",
                description = "Menentukan HPP di baris penjualan DAN nilai persediaan — dua-duanya memakai basis yang sama.",
                steps = listOf(
                    "Buka Tools > Setting > Metode HPP.",
                    "Rata-rata berbobot (default): HPP memakai rata-rata harga beli semua pembelian.",
                    "Harga beli terakhir: HPP memakai harga pada nota pembelian terakhir.",
                    "Simpan. Nilai ini milik toko dan ikut tersinkron ke semua perangkat.",
                ),
                notes = listOf(
                    "Pilih 'rata-rata berbobot' kalau ingin akun Persediaan di jurnal SELALU cocok dengan daftar stok.",
                    "Pilih 'harga beli terakhir' kalau toko biasa memperbarui HPP lebih dulu sebelum barang datang.",
                    "Form pembelian tidak berubah: default HPP-nya tetap harga beli terakhir yang tercatat.",
                    "Mengubah metode TIDAK mengoreksi angka yang sudah telanjur; selisih lama diperiksa lewat Tools > Cross-Check.",
                    "Cross-Check menampilkan 'Nilai stok' menurut metode yang aktif — kalau baris Persediaan berselisih, itu yang perlu diperiksa saat tutup buku (tidak dijurnal otomatis).",
                ),
                relatedFeatures = listOf("Setting", "Cross-Check", "Proses Jurnal"),
            ),
            HelpItem(
                title = "Cross-Check",
                description = "Cek kesesuaian laporan vs system.",
                steps = listOf(
                    "Buka Tools > Cross-Check.",
                    "Pilih periode.",
                    "Klik 'Cek Sekarang'.",
                    "Review selisih.",
                ),
                notes = listOf(
                    "Selisih = data tidak sinkron.",
                    "Angka 'System' untuk Persediaan dihitung dengan Metode HPP yang aktif (rata-rata berbobot atau harga beli terakhir).",
                    "Selisih Persediaan TIDAK dijurnal otomatis — periksa di sini saat tutup buku, lalu koreksi lewat Jurnal Umum kalau memang perlu.",
                ),
                relatedFeatures = listOf("Laporan Keuangan"),
            ),
        ),
    )
}

/*
 * Builds the 'Tips & Trik' help section as static data. One function assembles six HelpItem
 * entries in a fixed order and wraps them in a HelpSection with a lightbulb icon and the neonAqua
 * theme colour. It reads no state and takes no input, so every call yields a section with the same
 * content. The only ordering that matters is the order of the add calls, which sets the order of
 * items in the returned list. Each item passes only the list parameters it needs (tips, steps,
 * notes, shortcuts, troubleshooting, menuPath), and HelpItem supplies the rest, since omitting
 * them compiles.
 */
package snr.keikopos.feature.help.items

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lightbulb
import snr.keikopos.feature.help.HelpItem
import snr.keikopos.feature.help.HelpSection
import snr.keikopos.theme.neonAqua

/**
 * Assembles and returns a new HelpSection on each call with nothing cached, so the lists are
 * rebuilt every time. A caller that wants the same instance across recompositions or screens has
 * to hold the result itself.
 */
fun tipsSection(): HelpSection {
    // Icon and colour are kept in locals and handed to HelpSection at the end, so changing the
    // section's look touches only these two lines. The item texts are unaffected by either value.
    val icon = Icons.Default.Lightbulb
    val color = neonAqua

    // buildList gives a mutable builder inside the lambda and returns a read-only List once the
    // lambda ends. Items land in the list in the order of the add calls below, so moving an add
    // block moves that topic within the section. With six adds the list always has six entries.
    val items = buildList {
        // Title and description are passed positionally, then only tips and menuPath by name. The
        // ten tips are independent one-line hints with no numbering inside the strings, so they
        // can be reordered or removed without touching their neighbours.
        add(HelpItem("Tips Harian", "Tips produktivitas sehari-hari.",
            tips = listOf(
                "Gunakan barcode scanner untuk input cepat.",
                "Cek laporan penjualan harian untuk monitoring.",
                "Backup database berkala (minimal seminggu sekali).",
                "Gunakan filter di laporan untuk data spesifik.",
                "Stock opname rutin mencegah selisih stok besar.",
                "Customer UMUM untuk transaksi tanpa data customer.",
                "Harga Grosir/Special otomatis berdasarkan tipe customer.",
                "Void lebih baik dari edit untuk audit trail.",
                "Gunakan Biaya Perolehan untuk ongkir (PSAK 14).",
                "Tutup buku berkala untuk integritas data."
            ),
            menuPath = listOf("Semua screen")
        ))
        // The payment item combines numbered steps with tips. The prefixes '1.' to '6.' are part
        // of each string and are not generated, so inserting or removing a step means renumbering
        // every later string by hand. The tips describe rules such as a 10% charge cap and a
        // charge computed after the final discount. This function only carries that text and
        // checks none of it.
        add(HelpItem(
            "Pembayaran Non-Tunai & Kartu Kredit",
            "QRIS/Transfer, kartu kredit (dengan charge), BG, dan piutang.",
            steps = listOf(
                "1. Di panel pembayaran Penjualan pilih metode: Tunai, QRIS/Transfer, Kartu Kredit, atau BG.",
                "2. QRIS/Transfer: pilih Bank, isi No. Kartu/Ref, dan nominalnya. Kolom Charge (%) juga tersedia kalau ada biaya MDR yang ditagihkan (mis. QRIS).",
                "3. Kartu Kredit: pilih Bank, isi CHARGE (%) sesuai biaya bank (mis. 2,5), lalu nominal kartu menyesuaikan sendiri.",
                "4. Charge otomatis ditambahkan ke total tagihan pelanggan dan tersimpan di nota (terlihat di Riwayat sebagai 'Biaya Lain').",
                "5. Nominal kartu diisi penuh (total + charge) supaya nota langsung LUNAS.",
                "6. Isian pembayaran non-tunai (Bank + No. Kartu/Ref + Charge) dan BG disusun 2 kolom seperti BG — ringkas di panel desktop."
            ),
            tips = listOf(
                "Charge berlaku untuk QRIS/Transfer maupun Kartu Kredit. Kalau tidak ada biaya bank, biarkan 0.",
                "Charge dihitung dari total tagihan SETELAH diskon akhir dan TIDAK dihitung di atas charge-nya sendiri.",
                "Batas charge 10% — salah ketik '25' (maksudnya 2,5) otomatis dipotong ke 10%.",
                "Biarkan kosong/0 untuk penjualan tanpa biaya bank (default 0).",
                "Di jurnal, charge masuk sebagai PENDAPATAN biaya bank (akun 'Service Charge'), bukan menambah Pendapatan Penjualan — jadi angka penjualan barang tidak ikut naik.",
                "Membuka nota kartu kredit untuk diedit akan memulihkan persen charge-nya, jadi menyimpan ulang tidak menghapus charge.",
                "Di Laporan Penjualan per Cara Bayar, kolom Charge MDR khusus nota Kartu Kredit — charge QRIS/Transfer tidak ikut di kolom itu (kolom charge non-tunai juga dipakai resto untuk pajak/service)."
            ),
            menuPath = listOf("Penjualan", "POS Android", "Pengaturan > Connected Account")
        ))
        // The theme-colour item also numbers its five steps inside the strings. Step 2 spells out
        // twelve colour names as literal text, and nothing here derives that list or its count. If
        // the colours offered elsewhere change, this sentence and the tip naming the four bright
        // colours have to be edited to match.
        add(HelpItem("Warna Tema", "Pilihan warna utama aplikasi (terbatas + varian).",
            steps = listOf(
                "1. Buka Pengaturan > Warna Utama.",
                "2. Pilih salah satu dari 12 warna utama yang tersedia: Cyan, Biru, Ungu, Hijau, Oranye, Merah, Pink, Abu, lalu Kuning, Lime, Fuchsia, dan Hijau Daun.",
                "3. Pilih variannya: Muda, Utama, Cerah, Pekat, atau Gelap — varian ini turunan dari warna utama yang Anda pilih (Cerah = paling mencolok).",
                "4. Lihat badge 'Gelap' dan 'Terang' (arahkan kursor/tahan untuk penjelasnya) sebelum menekan Terapkan.",
                "5. Tombol Reset Default mengembalikan warna bawaan aplikasi (cyan)."
            ),
            tips = listOf(
                "Pilihan warna sengaja dibatasi: warna dipakai sebagai WARNA TEKS di tab aktif, judul kolom, menu sidebar, dan tautan, jadi warna bebas sering tidak terbaca.",
                "Kalau pilihan Anda kurang kontras di tema yang sedang dipakai, aplikasi otomatis menggeser kecerahannya (warna/hue tetap sama) supaya tetap terbaca.",
                "Empat warna ceria (Kuning, Lime, Fuchsia, Hijau Daun) ditambahkan supaya aplikasi tidak terkesan suram — pilih varian 'Cerah' untuk yang paling mencolok.",
                "Di tema gelap, permukaan (latar & kartu) ikut dihangatkan oleh warna pilihan Anda, jadi warna itu terasa di seluruh ruang kerja — bukan hanya di tombol. Tampilan bawaan tidak berubah sampai Anda memilih warna.",
                "Warna lama dari versi sebelumnya tetap dipertahankan sampai Anda menggantinya."
            ),
            menuPath = listOf("Pengaturan")
        ))
        // The shortcuts parameter holds one 'key = action' string per entry. F2 appears twice,
        // once for opening purchases and once for focusing the barcode field, and a plain List
        // keeps both entries in order rather than one replacing the other. Tips is passed before
        // shortcuts, which named arguments allow without any effect on HelpItem.
        add(HelpItem("Keyboard Shortcuts", "Shortcut untuk navigasi cepat.",
                    tips = listOf(
                        "Di Home lebar (desktop/tablet), dua kartu paling kiri adalah Penjualan (F1) dan Pembelian (F2) — sekali klik langsung membuka layarnya, sama seperti menekan tombol F1/F2.",
                        "Jendela Penjualan/Order Restoran saat dibuka SENDIRIAN berukuran sama dengan aplikasi utama. Begitu jendela kerja kedua dibuka, keduanya dibagi jadi petak (tile) supaya tidak saling menumpuk."),
                    shortcuts = listOf(
                "Enter = Konfirmasi / Tambah item / Submit",
                "Tab = Kolom berikutnya",
                "Escape = Batal / Tutup dialog",
                "F1 = Buka Penjualan (juga tersedia sebagai kartu pintasan di Home)",
                "F2 = Buka Pembelian (juga tersedia sebagai kartu pintasan di Home)",
                "F2 = Fokus kolom barcode (di dalam layar transaksi)",
                "F5 = Refresh data",
                "Ctrl+S = Simpan",
                "Ctrl+ / Ctrl- / Ctrl 0 = Zoom tampilan",
                "Page Up/Down = Scroll cart"
            ),
                        menuPath = listOf("Semua screen", "Home")
                    ))
        // The sidebar item is the only one here that passes notes together with steps and tips.
        // Its seven steps follow the same hand-numbered string convention. Figures such as the
        // sixteen report groups named in a tip are literal text, not computed from any menu data,
        // so they must be kept in step by hand.
        add(HelpItem(
            "Navigasi Desktop (Sidebar)",
            "Sidebar kiri layar desktop: menu utama, submenu, dan kotak cari.",
            steps = listOf(
                "1. Di tepi kiri ada RAIL berisi ikon MENU UTAMA: Beranda, Data, Transaksi, Laporan, Tools. Ikon BAGIAN yang sedang Anda buka selalu ditandai tersorot, jadi Anda tetap tahu sedang di bagian mana walau menu mengambangnya sudah tertutup.",
                "2. Klik salah satu ikon menu utama — daftar submenunya terbuka sebagai MENU MENGAMBANG di samping ikon itu. Gerakkan kursor ke ikon lain untuk berpindah menu tanpa klik ulang.",
                "3. Butuh daftar penuh + kotak cari? Klik tombol panah kanan di puncak rail. Di daftar penuh, klik judul kelompok (mis. TRANSAKSI) untuk membuka/melipat isinya. Di dalam kelompok LAPORAN ada sub-kelompok laporan (Penjualan, Pembelian, Stok, Akuntansi, …) yang tajuknya jadi pemisah di menu mengambang.",
                "4. Ketik di kotak cari paling atas untuk mencari menu dari SEMUA kelompok sekaligus.",
                "5. Klik menu yang dicari — layarnya terbuka lewat jalur yang sama seperti menekan kartu di layar asalnya.",
                "6. Klik tombol panah kiri di puncak sidebar untuk merapatkannya kembali jadi rail ikon.",
                "7. Kelompok 'Terakhir dipakai' (kalau ada) berisi menu yang terakhir Anda buka — hanya tampil di daftar penuh, bukan di rail."
            ),
            notes = listOf(
                "Menu yang tidak muncul berarti hak aksesnya tidak dimiliki user itu — bukan kerusakan.",
                "Tombol Rapatkan hanya mengubah lebar tampilan; tidak ada menu yang hilang."
            ),
            tips = listOf(
                "Menu mengambang rail menutup sendiri begitu satu menu dipilih, saat Anda mengklik di luar menunya, atau dengan menekan tombol Esc di keyboard.",
                "Submenu di daftar penuh tidak selalu terbuka: yang terlihat isinya hanya kelompok bagian yang sedang dibuka, jadi daftar tidak menumpuk panjang.",
                "Semua laporan bisa dibuka dari sidebar: kelompok LAPORAN memuat 16 kelompok laporan yang sama dengan layar Laporan, jadi tidak perlu masuk layar Laporan dulu.",
                "Saat kotak cari dipakai, SEMUA kelompok otomatis terbuka supaya hasil pencarian tidak tersembunyi di balik kelompok yang terlipat.",
                "Pilihan lebar/rapat sidebar diingat aplikasi, jadi tidak perlu diatur ulang setiap kali dibuka.",
                "Ikon menu utama di rail sama dengan ikon bagian di kartu Home gaya lain (Transaksi, Data, Laporan, Tools), jadi satu bagian tidak lagi tampil dengan ikon berbeda di layar berbeda.",
                "Ikon DAN warna tiap submenu mengikuti kartunya di layar bagiannya — warnanya PER MENU (mis. Penjualan dan Pembelian berbeda warna walau sama-sama di Transaksi), jadi satu menu dikenali dari ikon dan warnanya di mana pun.",
                "Tombol kembali (panah di header layar / Esc) mengembalikan Anda ke LAYAR KERJA sebelumnya, bukan ke daftar menu. Bila layar itu satu-satunya yang terbuka: di Mode DESKTOP Anda pulang ke BERANDA, sedangkan di Mode STANDAR (termasuk HP/tablet) Anda kembali ke MENU BAGIAN yang membuka layar itu (Transaksi / Data / Laporan / Tools) — bukan ke Beranda. Daftar menu juga bisa dibuka lewat ikon bagian di sidebar atau tombol ✕ pada tab."
            ),
            menuPath = listOf("Semua screen desktop", "Home")
        ))
        // Each troubleshooting entry packs a symptom and its remedy into one string, split by an
        // arrow in the form 'question? → action'. The split exists only in the text, so new
        // entries should keep that shape to stay consistent with the rest. The list has thirteen
        // entries, all passed as one troubleshooting argument.
        add(HelpItem("Troubleshooting", "Masalah umum dan solusi.",
            troubleshooting = listOf(
                "Barcode error? → Cek scanner, atau ketik manual.",
                "Scan kamera (Android) malah membaca kode produksi? → Kamera hanya membaca barcode 1D (Code128, EAN-8/13, UPC, Code39/93, ITF, Codabar); QR & Data Matrix sengaja diabaikan. Kode yang tercetak sebagai QR harus diketik manual atau dipindai dengan scanner USB/Bluetooth.",
                "Harga salah? → Cek master barang.",
                "Stok minus? → Cek laporan stok, lakukan Stock Opname.",
                "Struk gagal? → Cek printer di Setting.",
                "Jurnal tidak balance? → Jalankan Cek Jurnal.",
                "Sinkronisasi gagal? → Cek internet, coba Force Sync.",
                "Aplakasi lambat? → Backup database, cleanup.",
                "Login gagal? → Cek username/password, atau Reset Setting.",
                "Tidak bisa input barang? → Cek Jenis + Supplier sudah diinput.",
                "HPP salah? → Cek harga beli di pembelian terakhir.",
                "Retur error? → Pastikan qty retur tidak melebihi qty beli asal.",
                "Transfer stok gagal? → Pastikan lokasi asal dan tujuan berbeda."
            ),
            menuPath = listOf("Semua screen")
        ))
    }

    // Title, subtitle, icon, colour and the built list are joined by named arguments, so their
    // order here does not have to match HelpSection's parameter order. The items value is the
    // read-only list from buildList above.
    return HelpSection(
        title = "Tips & Trik",
        subtitle = "Tips harian dan troubleshooting.",
        icon = icon,
        color = color,
        items = items
    )
}

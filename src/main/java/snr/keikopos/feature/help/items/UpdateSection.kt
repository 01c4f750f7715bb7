/*
 * Builds the 'Update Aplikasi' help section: a single HelpItem describing the background update
 * panel, wrapped in a HelpSection with the system-update icon and the same neonAqua colour used by
 * the tips section. Everything is literal data created in one expression, with no state or input,
 * so each call returns equal content.
 */
package snr.keikopos.feature.help.items

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.SystemUpdate
import snr.keikopos.feature.help.HelpItem
import snr.keikopos.feature.help.HelpSection
import snr.keikopos.theme.neonAqua

/**
 * Returns one expression built entirely from named arguments. The single item fills steps, fields,
 * tips, notes, troubleshooting and menuPath, which is every list parameter used in this package
 * except shortcuts. Fields is a list of Pairs made with 'to', each holding a label first and its
 * explanation second, so swapping the two sides would swap label and text. The step prefixes '1.'
 * to '5.' are typed into the strings, and 'N%' is literal help text, not a placeholder filled
 * here.
 */
fun updateSection(): HelpSection {
    return HelpSection(
        title = "Update Aplikasi",
        subtitle = "Cara SolleRo memperbarui dirinya — unduhan berjalan di latar, pemasangan menunggu pilihan Anda.",
        icon = Icons.Default.SystemUpdate,
        color = neonAqua,
        items = listOf(
            HelpItem(
                title = "Panel Update di Pojok Kanan Bawah",
                description = "Saat ada versi baru, SolleRo mengunduhnya di latar belakang dan menampilkan panel kecil di pojok kanan bawah. Anda tetap bisa berjualan selama unduhan berjalan.",
                steps = listOf(
                    "1. Panel muncul sendiri dengan tulisan 'Memeriksa update...' lalu 'Mengunduh update... N%'.",
                    "2. Nama berkas dan ukuran (MB) yang sedang diunduh tampil di bawah persentase.",
                    "3. Tombol 'Sembunyikan' menutup panel — unduhan TETAP berjalan di latar.",
                    "4. Setelah selesai, panel berubah menjadi 'Update siap dipasang' dengan dua pilihan.",
                    "5. Pilih 'Restart sekarang' untuk langsung memakai versi baru, atau 'Nanti' untuk memasang saat aplikasi dibuka berikutnya."
                ),
                fields = listOf(
                    "Mengunduh update... N%" to "Persentase dari TOTAL byte seluruh berkas yang perlu diunduh, bukan jumlah berkas — jadi angkanya bergerak wajar walau ada berkas besar.",
                    "Nama berkas + MB" to "Berkas yang sedang diunduh dan berapa MB yang sudah masuk dari total berkas itu.",
                    "Restart sekarang" to "Menutup SolleRo dengan rapi (jendela penjualan ditutup, server lokal dihentikan), lalu membukanya lagi. Proses baru memasang update sebelum layar kerja muncul.",
                    "Nanti" to "Panel ditutup tanpa memasang apa pun. Unduhan tetap tersimpan; versi baru dipasang otomatis saat SolleRo dibuka berikutnya.",
                    "Sembunyikan" to "Sama seperti 'Nanti' untuk fase mengunduh — panel hilang, unduhan lanjut."
                ),
                tips = listOf(
                    "Tidak perlu menutup aplikasi saat unduhan berjalan — justru itu tujuannya: kasir tidak berhenti melayani.",
                    "Kalau ingin versi baru aktif hari itu juga, tekan 'Restart sekarang' setelah status berubah 'Update siap dipasang'.",
                    "Pilih waktu yang sepi untuk restart supaya tidak ada transaksi yang sedang di tengah jalan."
                ),
                notes = listOf(
                    "Menutup SolleRo di tengah unduhan membatalkan unduhan itu; sesi berikutnya mengunduh ulang dari awal (instalasi lama tetap utuh dan bisa dipakai).",
                    "Panel update baru muncul pada versi yang sudah memuat fitur ini — versi lama mengunduh rilis berikutnya tanpa panel, lalu memasangnya saat dibuka lagi."
                ),
                troubleshooting = listOf(
                    "Panel menampilkan 'Gagal mengunduh update'? → Periksa jaringan/WiFi, lalu buka ulang aplikasi: unduhan dicoba lagi otomatis.",
                    "Pesan menyebut berkas sedang dipakai proses lain? → Masih ada jendela SolleRo lain (termasuk yang tersembunyi di systray). Tutup semuanya, lalu buka lagi — update dipasang saat itu.",
                    "Sudah 'Restart sekarang' tapi versi tidak berubah? → Kemungkinan SolleRo.exe tidak ditemukan (aplikasi dijalankan dari IDE). Tutup dan buka SolleRo seperti biasa; pemasangan terjadi saat itu."
                ),
                menuPath = listOf("Semua layar (panel melayang)", "Pengaturan > Tentang")
            )
        )
    )
}

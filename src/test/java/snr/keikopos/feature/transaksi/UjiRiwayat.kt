package snr.keikopos.feature.transaksi

import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.ComposeContentTestRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import kotlinx.coroutines.runBlocking
import snr.keikopos.feature.master.isian
import snr.keikopos.feature.master.ketik
import snr.keikopos.feature.master.klik
import snr.keikopos.tungguTeks

/** 25 rows of 2026-01-10 ("Listrik i"), one of 2026-02-01 ("Khusus") and one deleted, made by [baris] (index, date, note, deleted). */
fun isiRiwayat(baris: suspend (Int, String, String, Boolean) -> Unit) = runBlocking {
    repeat(25) { baris(it, "2026-01-10 08:00:00", "Listrik $it", false) }
    baris(25, "2026-02-01 08:00:00", "Khusus", false)
    baris(26, "2026-01-10 09:00:00", "Air", true)
}

/** The open history over [isiRiwayat]'s rows pages, filters by date and words, and shows the deleted row; [jumlah] is the pager's text of n rows. */
fun ComposeContentTestRule.ujiRiwayat(jumlah: (Int) -> String) {
    tungguTeks(jumlah(26), substring = true)
    tungguTeks("Hal 1/2", substring = true)
    klik("▶")
    tungguTeks("Hal 2/2", substring = true)
    ketik("Tanggal (yyyy-MM-dd)", "2026-02")
    tungguTeks(jumlah(1), substring = true)
    isian("Tanggal (yyyy-MM-dd)").performTextClearance()
    ketik("Cari", "listrik")
    tungguTeks(jumlah(25), substring = true)
    onNodeWithContentDescription("Hapus pencarian").performClick()
    tampilkanYangDihapus()
    tungguTeks(jumlah(27), substring = true)
}

/** Shows the deleted rows too. */
fun ComposeContentTestRule.tampilkanYangDihapus() = onAllNodes(isToggleable()).onFirst().performClick()

package snr.keikopos.feature.tabs

import snr.keikopos.feature.NavigationItem

/**
 * Tombol kembali menutup layar aktif hanya jika layar tidak di-pin dan
 * masih ada lebih dari satu layar terbuka.
 */
fun backMenutupLayar(jumlahLayarTerbuka: Int, pinned: Boolean): Boolean =
    !pinned && jumlahLayarTerbuka > 1

/**
 * Bagian navigasi tujuan saat kembali: di mode desktop selalu ke [NavigationItem.Home],
 * selain itu ke bagian asal.
 */
fun bagianKembali(bagianAsal: NavigationItem, modeDesktop: Boolean): NavigationItem =
    if (modeDesktop) NavigationItem.Home else bagianAsal

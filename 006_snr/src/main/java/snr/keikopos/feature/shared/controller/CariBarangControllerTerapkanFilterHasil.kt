package snr.keikopos.feature.shared.controller

import snr.keikopos.models.v_BarangModel
import snr.keikopos.util.cocokKata

private fun CariBarangController.terapkanFilterHasil(
    kataKunci: String,
    produk: List<v_BarangModel>,
    kategori: String
): List<v_BarangModel> {
    // Filters run in this order: keyword, then the tipeProdukFilter whitelist if it is non-null,
    // then excludeTipeProduk. Last comes the category, matched against tipeProduk and skipped for
    // "Semua".
    return produk
        .let { daftar ->
            if (kataKunci.isBlank()) {
                daftar
            } else {
                daftar.filter { cocokKata(it.kode, it.nama, kataKunci = kataKunci) }
            }
        }
        .let { daftar -> tipeProdukFilter?.let { filter -> daftar.filter { item -> filter.contains(item.tipeProduk) } } ?: daftar }
        .filter { item -> item.tipeProduk !in excludeTipeProduk }
        .let { daftar -> if (kategori != "Semua") daftar.filter { item -> item.tipeProduk == kategori } else daftar }
}

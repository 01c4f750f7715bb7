package snr.keikopos.feature.shared

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.runtime.remember
import snr.keikopos.feature.shared.controller.CariMopulPriceController
import snr.keikopos.models.MoPulPricelistModel
import snr.keikopos.shared.ppob.GrupPpob

// Helpers for the price-list search views: the category chip row and the
// product list keyed by product code.
private fun LazyListScope.kategoriRow(
    grupKategori: List<GrupPpob>,
    controller: CariMopulPriceController,
) {
    // An empty kategoriTerpilih means no category filter, so the "semua" chip is selected then and
    // shows the full semuaJual count.
    item {
        ChipKategoriPpob(
            label = "semua",
            selected = controller.kategoriTerpilih.isEmpty(),
            onClick = remember(controller) { { controller.pilihSemuaKategori() } },
            count = controller.semuaJual.size,
        )
    }
    // Chips are keyed by the lower-cased group name.
    items(
        items = grupKategori,
        key = { it.nama.lowercase() },
    ) { grup ->
        val selected = controller.kategoriTerpilih.equals(grup.nama, ignoreCase = true)
        val onPilih = remember(controller, grup.nama) {
            {
                controller.pilihKategori(if (selected) "" else grup.nama)
                Unit
            }
        }
        ChipKategoriPpob(
            label = grup.icon + " " + grup.nama,
            selected = selected,
            onClick = onPilih,
            count = grup.daftar.size,
        )
    }
}

/**
 * isSelected compares each row's position in daftar, so indeksTerpilih must index this same list.
 * For example, 2 highlights the third row shown here.
 */
private fun LazyListScope.itemsList(
    daftar: List<MoPulPricelistModel>,
    controller: CariMopulPriceController,
    onPilihItem: (MoPulPricelistModel) -> Unit,
) {
    // Compose rejects duplicate keys, so kode must not repeat within daftar. Likewise, two groups
    // whose names differ only in case would clash in the chip row.
    itemsIndexed(
        items = daftar,
        key = { _, item -> item.kode },
    ) { index, item ->
        BarisProdukPpobStandar(
            item = item,
            isSelected = index == controller.indeksTerpilih,
            onClick = remember(controller, item.kode) { { onPilihItem(item) } },
        )
    }
}

/**
 * This is the same chip row as kategoriRow, so changes to selection or keys belong in both.
 */
private fun LazyListScope.erpKategoriRow(
    grupKategori: List<GrupPpob>,
    controller: CariMopulPriceController,
) {
    item {
        ChipKategoriPpob(
            label = "semua",
            selected = controller.kategoriTerpilih.isEmpty(),
            onClick = remember(controller) { { controller.pilihSemuaKategori() } },
            count = controller.semuaJual.size,
        )
    }
    // Chips are keyed by the lower-cased group name.
    items(
        items = grupKategori,
        key = { it.nama.lowercase() },
    ) { grup ->
        val selected = controller.kategoriTerpilih.equals(grup.nama, ignoreCase = true)
        val onPilih = remember(controller, grup.nama) {
            {
                controller.pilihKategori(if (selected) "" else grup.nama)
                Unit
            }
        }
        ChipKategoriPpob(
            label = grup.icon + " " + grup.nama,
            selected = selected,
            onClick = onPilih,
            count = grup.daftar.size,
        )
    }
}

/**
 * This matches itemsList but draws BarisProdukPpobErp rows. The same unique-kode and index rules
 * apply.
 */
private fun LazyListScope.erpItemsList(
    daftar: List<MoPulPricelistModel>,
    controller: CariMopulPriceController,
    onPilihItem: (MoPulPricelistModel) -> Unit,
) {
    itemsIndexed(
        items = daftar,
        key = { _, item -> item.kode },
    ) { index, item ->
        BarisProdukPpobErp(
            item = item,
            isSelected = index == controller.indeksTerpilih,
            onClick = remember(controller, item.kode) { { onPilihItem(item) } },
        )
    }
}

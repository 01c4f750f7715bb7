package snr.keikopos.feature.shared.controller

import snr.keikopos.models.KatalogHalamanResponse

private suspend fun CariBarangController.muatHalamanHasil(): KatalogHalamanResponse {
    // Pages are 1-based with 20 rows each, so page 3 starts at offset 40. "Semua" is sent as an
    // empty category.
    return repositorySwitcher.getKatalogHalaman(
        searchTerm,
        if (selectedCategory == "Semua") "" else selectedCategory,
        20,
        (currentPage - 1) * 20
    )
}

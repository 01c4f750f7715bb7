/*
 * Shows the rekanan list as a sortable collection with two layouts: weighted grid columns, and
 * mobile cards built from title, subtitle, meta and trailing text. Sort key and direction live in
 * caller-owned MutableState, so a header tap updates both of them. Row taps go through shared row
 * and sort helpers that receive the change, edit and mobile-form callbacks. The update helpers
 * normalise a typed value and pass a modified copy of the record upward instead of changing it in
 * place.
 */
package snr.keikopos.feature.produksi.ui2

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import snr.keikopos.feature.produksi.ProductionLabels
import snr.keikopos.global.toProperCase
import snr.keikopos.models.RekananModel
import snr.keikopos.ui2.components.ErpAdaptiveDataCollection
import snr.keikopos.ui2.components.ErpGridColumn

// Jenis proses and kontak joined; falls back to the address when both are blank.
private fun RekananModel.semuaAlamat(): String =
    listOfNotNull(jenisProses?.takeIf { it.isNotBlank() }, kontak?.takeIf { it.isNotBlank() })
        .joinToString(" • ")
        .ifBlank { alamat ?: "-" }

/**
 * A null phone becomes "-", but a blank phone passes through as is, unlike the blank checks in
 * semuaAlamat.
 */
private fun RekananModel.teleponResume(): String = telepon ?: "-"

/**
 * A null NPWP becomes an empty string, so the mobile trailing slot stays empty instead of showing
 * "-".
 */
private fun RekananModel.npwpResume(): String = npwp.orEmpty()

@Composable
private fun RekananWorkspaceContent(
    labels: ProductionLabels,
    isEdit: Boolean,
    rekananItem: RekananModel,
    sortedItems: List<RekananModel>,
    onRekananChange: (RekananModel) -> Unit,
    onEditChange: (RekananModel) -> Unit,
    urutKey: MutableState<String>,
    urutNaik: MutableState<Boolean>,
    showMobileForm: MutableState<Boolean>,
) {
    // Keyed on labels, so the column list is rebuilt only when the labels change; only the NAMA
    // title depends on them.
    val columns = remember(labels) {
        listOf(
            ErpGridColumn(
                key = "nama",
                title = "NAMA ${labels.rekanan.uppercase()}",
                weight = 1.6f,
                content = { rekanan -> rekanan.rekananNamaColumn() },
            ),
            ErpGridColumn(
                key = "jenisProses",
                title = "JENIS PROSES",
                weight = 1.2f,
                content = { rekanan -> rekanan.rekananJenisProsesColumn() },
            ),
            ErpGridColumn(
                key = "kontak",
                title = "KONTAK PIC",
                weight = 1.1f,
                content = { rekanan -> rekanan.rekananKontakColumn() },
            ),
            ErpGridColumn(
                key = "telepon",
                title = "TELEPON",
                weight = 1.1f,
                content = { rekanan -> rekanan.rekananTeleponColumn() },
            ),
            ErpGridColumn(
                key = "npwp",
                title = "NPWP / NIK",
                weight = 1.2f,
                content = { rekanan -> rekanan.rekananNpwpColumn() },
            ),
            ErpGridColumn(
                key = "alamat",
                title = "ALAMAT",
                weight = 1.5f,
                content = { rekanan -> rekanan.rekananAlamatColumn() },
            ),
        )
    }

    // A row is highlighted only in edit mode, matched by id, or by name when the id is blank; for
    // example, id "" and nama "Abadi" gives the selected id "Abadi".
    ErpAdaptiveDataCollection(
        items = sortedItems,
        sortValue = { it.rekananSortValue() },
        columns = columns,
        selectedId = if (isEdit) rekananItem.id.ifBlank { rekananItem.nama } else null,
        onRow = { it.rekananRowAction(onRekananChange, onEditChange, showMobileForm) },
        modifier = Modifier.fillMaxSize(),
        urutKey = urutKey.urutKeyValue(),
        urutNaik = urutNaik.urutNaikValue(),
        onSortIndicator = { key -> urutKey.rekananSortChange(urutNaik, key) },
        mobileTitle = { it.rekananFilterValue() },
        mobileSubtitle = { it.semuaAlamat() },
        mobileMeta = { it.teleponResume() },
        mobileTrailing = { it.npwpResume() },
    )
}

/**
 * The name is proper-cased on every change before the copy reaches the callback.
 */
private fun RekananModel.updateRekananNama(onRekananChange: (RekananModel) -> Unit, value: String) {
    onRekananChange(copy(nama = value.toProperCase()))
}

private fun RekananModel.updateRekananNpwp(onRekananChange: (RekananModel) -> Unit, value: String) {
    // NPWP/NIK input is also proper-cased, not only the name.
    onRekananChange(copy(npwp = value.toProperCase()))
}

private fun RekananModel.updateRekananAlamat(onRekananChange: (RekananModel) -> Unit, value: String) {
    // The address is only trimmed, with no case change.
    onRekananChange(copy(alamat = value.trim()))
}

package snr.keikopos.feature.master

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import snr.keikopos.db.entities.BarangVarianEntity
import java.text.NumberFormat
import java.util.Locale

@Composable
private fun VarianItemRow(
    v: BarangVarianEntity,
    editId: MutableState<String?>,
    formAtribut1: MutableState<String>,
    formNilai1: MutableState<String>,
    formAtribut2: MutableState<String>,
    formNilai2: MutableState<String>,
    formBarcode: MutableState<String>,
    formHarga: MutableState<String>,
    formStok: MutableState<String>,
    showForm: MutableState<Boolean>,
    showDeleteConfirmId: MutableState<String?>
) {
    // Kalau ukuran kustom dipilih, tampilkan panjang × lebar bukan teks ukuran
    val isVariantKustom = v.ukuran?.startsWith("__KUSTOM__") == true ||
        (v.panjangReal != null && v.lebarReal != null)
    val displayLines = buildString {
        append("${v.nama} (${v.atribut1.replaceFirstChar { it.uppercaseChar() }}: ${v.nilai1})")
        // The second attribute is shown only when both its name and value are non-empty.
        if (!v.atribut2.isNullOrEmpty() && !v.nilai2.isNullOrEmpty()) {
            append(" · ${v.atribut2!!.replaceFirstChar { it.uppercaseChar() }}: ${v.nilai2}")
        }
        // A variant counts as custom if ukuran has the "__KUSTOM__" prefix or if both real
        // dimensions are set. Either way the raw ukuran text is not shown.
        if (isVariantKustom) {
            // Ambil panjang/lebar real → tampilkan sebagai [Kustom P × L]
            val pR = v.panjangReal?.let { p -> if (p == p.toLong().toDouble()) p.toLong().toString() else p.toString() } ?: "?"
            val lR = v.lebarReal?.let { l -> if (l == l.toLong().toDouble()) l.toLong().toString() else l.toString() } ?: "?"
            append(" [Kustom ${pR} × ${lR} cm]")
        } else if (!v.ukuran.isNullOrEmpty()) {
            append(" [${v.ukuran}]")
        }
        val hasMaterial = listOfNotNull(v.material1, v.material2, v.material3).isNotEmpty()
        if (hasMaterial) {
            // Each material slot falls back to its own fixed grade label when its grade is null.
            val mats = listOfNotNull(
                v.material1?.let { id -> "$id(${v.grade1 ?: "Gl"})" },
                v.material2?.let { id -> "$id(${v.grade2 ?: "Ga"})" },
                v.material3?.let { id -> "$id(${v.grade3 ?: "Pl"})" }
            )
            append(" | ${mats.joinToString(" + ")}")
        }
    }

    // Unified row: clicking anywhere triggers edit variant
    Row(modifier = Modifier
        .fillMaxWidth()
        .clickable {
            editId.value = v.id
            formAtribut1.value = v.atribut1
            formNilai1.value = v.nilai1
            formAtribut2.value = v.atribut2 ?: ""; formNilai2.value = v.nilai2 ?: ""
            formBarcode.value = v.barcode ?: ""
            // A price of zero or less leaves the field empty. toLong drops any fraction, so
            // 15000.75 becomes "15000".
            formHarga.value = if (v.harga > 0) v.harga.toLong().toString() else ""
            // Stock of zero or less is shown as "0", so a negative stock is not carried into the
            // form.
            formStok.value = if (v.stok > 0) v.stok.toString() else "0"
            showForm.value = true
        }
        .padding(horizontal = 12.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically) {
        // Main text: 2-line format
        Column(modifier = Modifier.weight(1f)) {
            Text(displayLines,
                style = MaterialTheme.typography.bodyLarge,
                maxLines = 1, overflow = TextOverflow.Ellipsis)
            val hargaStr = if (v.harga > 0)
                "Rp ${NumberFormat.getNumberInstance(Locale("id", "ID")).format(v.harga.toLong())}" else "-"
            val modalNum = hitungModalPerPcs(v)
            val modalStr = if (modalNum > 0)
                NumberFormat.getNumberInstance(Locale("id", "ID")).format(modalNum.toLong()) else "-"
            Text("Modal: $modalStr · Jual: $hargaStr · Stok: ${v.stok}",
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
        // This only records which variant is pending. The actual delete runs in
        // confirmDeleteBarangVarian.
        IconButton(onClick = { showDeleteConfirmId.value = v.id }, modifier = Modifier.size(28.dp)) {
            Icon(Icons.Default.Delete, "Hapus", tint = MaterialTheme.colorScheme.error, modifier = Modifier.size(18.dp))
        }
    }
    HorizontalDivider()
}

// Variant rows of the list, keyed by variant id
private fun LazyListScope.varianItems(
    varianList: MutableState<List<BarangVarianEntity>>,
    editId: MutableState<String?>,
    formAtribut1: MutableState<String>,
    formNilai1: MutableState<String>,
    formAtribut2: MutableState<String>,
    formNilai2: MutableState<String>,
    formBarcode: MutableState<String>,
    formHarga: MutableState<String>,
    formStok: MutableState<String>,
    showForm: MutableState<Boolean>,
    showDeleteConfirmId: MutableState<String?>
) {
    // Variant ids are used as list keys, so they must be unique within varianList. Compose rejects
    // duplicate keys.
    items(
        items = varianList.value,
        key = { it.id },
        itemContent = { v ->
            VarianItemRow(v, editId, formAtribut1, formNilai1, formAtribut2, formNilai2, formBarcode, formHarga, formStok, showForm, showDeleteConfirmId)
        }
    )
}

private fun confirmDeleteBarangVarian(
    showDeleteConfirmId: MutableState<String?>,
    scope: CoroutineScope,
    kodeBarang: String,
    snackbarHostState: SnackbarHostState,
    isLoading: MutableState<Boolean>,
    varianList: MutableState<List<BarangVarianEntity>>
) {
    // This must only be called while a delete is pending. A null id throws here.
    val id = showDeleteConfirmId.value!!
    deleteBarangVarian(scope, kodeBarang, snackbarHostState, isLoading, varianList, id)
    // The pending id is cleared after the delete is handed off, so the confirmation state resets.
    showDeleteConfirmId.value = null
}

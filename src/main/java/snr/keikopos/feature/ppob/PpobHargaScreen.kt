/*
 * Shows the local PPOB price list and edits its selling prices. muat loads the catalog and the
 * special-price rules keyed by product code. While a search is active the whole catalog is
 * searched; otherwise rows are narrowed by the chosen category and brand first. Each row is paired
 * with its rule to build a display row. Both sheets save through simpan: it stores the rules,
 * recomputes harga for the matching catalog rows from their hpp through each rule's hargaJual,
 * reloads, and reports how many rules were saved. Ambil dari Server fetches from the provider and
 * then reloads in the same way.
 */
package snr.keikopos.feature.ppob

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.feature.shared.KotakMerekPpob
import snr.keikopos.global.CommonTopAppBar
import snr.keikopos.global.CustomButton
import snr.keikopos.global.formatCurrency
import snr.keikopos.models.MoPulPricelistModel
import snr.keikopos.shared.ppob.GrupPpob
import snr.keikopos.shared.ppob.HargaKhususProdukPpob
import snr.keikopos.shared.ppob.KatalogPpob
import snr.keikopos.shared.ppob.LayananPpob
import snr.keikopos.shared.ppob.SaringanJualPpob

/**
 * Data → PPOB: the local PPOB price list by category chip, brand and search, each product's selling
 * price over the provider's (hpp); a row opens the single-product price sheet, Massal the bulk one,
 * and Ambil dari Server reloads the list from the provider with the store's prices kept.
 */
@Composable
fun PpobHargaScreen(onBack: () -> Unit) {
    val scope = rememberCoroutineScope()
    val dao = remember { DatabaseHelper.getDatabase().moPulPricelistDao() }
    var katalog by remember { mutableStateOf(listOf<MoPulPricelistModel>()) }
    var khusus by remember { mutableStateOf(mapOf<String, HargaKhususProdukPpob>()) }
    var memuat by remember { mutableStateOf(true) }
    var pesan by remember { mutableStateOf("") }
    var cari by remember { mutableStateOf("") }
    var massal by remember { mutableStateOf(false) }
    // Category and brand are kept as MutableState objects, not delegates, because they are handed
    // to the chip content and the brand box, which write them.
    val tipeTerpilih = remember { mutableStateOf("") }
    val merekTerpilih = remember { mutableStateOf("") }
    val targetEdit = remember { mutableStateOf<BarisTampilPpob?>(null) }

    // memuat turns false only here, after the catalog and the rules have both been reloaded.
    suspend fun muat() {
        katalog = dao.selectAll()
        khusus = dao.hargaKhusus().associateBy { it.kode }
        memuat = false
    }
    LaunchedEffect(Unit) { muat() }
    // Rules are stored first. The prices are recomputed against the catalog as it was when simpan
    // was called, and a rule whose code is not in that catalog updates no row. With duplicate
    // codes, associateBy keeps the last rule, while the message counts every entry.
    fun simpan(aturan: List<HargaKhususProdukPpob>) = scope.launch {
        dao.simpanHargaKhusus(aturan)
        val per = aturan.associateBy { it.kode }
        dao.upsert(katalog.filter { it.kode in per }.map { it.copy(harga = per.getValue(it.kode).hargaJual(it.hpp)) })
        muat()
        pesan = "${aturan.size} harga disimpan."
    }

    // Category chips come from the whole catalog, not from the filtered rows.
    val grup = KatalogPpob.kategori(katalog)
    // While a search is active, the chosen category and brand are ignored.
    val dasar = if (KatalogPpob.pencarianAktif(cari)) katalog else KatalogPpob.saring(katalog, tipeTerpilih.value, merekTerpilih.value)
    // Every row goes through cocokCari, even when no search is active.
    val tampil = dasar.filter { KatalogPpob.cocokCari(it, cari) }.map { barisTampil(it, khusus[it.kode]) }

    Column(Modifier.fillMaxSize()) {
        CommonTopAppBar("PPOB", "Harga jual & margin per produk", onBack) {
            TextButton(onClick = { massal = true }, enabled = katalog.isNotEmpty()) { Text("Massal") }
            // memuat is set before the launch. muat runs after both success and failure, so the
            // flag is cleared either way, and the error message includes the exception text.
            TextButton(onClick = {
                memuat = true
                scope.launch {
                    pesan = try { "${LayananPpob.ambilHarga()} produk diambil dari server." } catch (e: Exception) { "Gagal mengambil harga: ${e.message}" }
                    muat()
                }
            }) { Text("Ambil dari Server") }
        }
        OutlinedTextField(
            value = cari,
            onValueChange = { cari = it },
            label = { Text("Cari produk") },
            leadingIcon = { PpobHargaSearchIcon() },
            singleLine = true,
            modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp),
        )
        // The chips and the brand box are hidden while a search is active or while the catalog is
        // empty.
        if (!KatalogPpob.pencarianAktif(cari) && katalog.isNotEmpty()) {
            LazyRow(Modifier.padding(12.dp), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                items(grup.size, PpobHargaItemKey({ (it as GrupPpob).nama }, grup), PpobHargaItemContentType(PpobHargaItemKeyNull, grup)) {
                    PpobHargaItemContent(grup, tipeTerpilih, merekTerpilih)(this, it)
                }
            }
            // Brands come from the catalog narrowed by category only. Tapping the selected brand
            // again, in any letter case, clears the brand filter.
            KotakMerekPpob(KatalogPpob.merek(KatalogPpob.saring(katalog, tipeTerpilih.value)), merekTerpilih.value, {
                merekTerpilih.value = if (merekTerpilih.value.equals(it, ignoreCase = true)) "" else it
            })
        }
        if (pesan.isNotEmpty()) Text(pesan, Modifier.padding(horizontal = 12.dp), style = MaterialTheme.typography.bodySmall)
        // While loading with nothing to show, the text reads Memuat; otherwise it points to Ambil
        // dari Server.
        if (tampil.isEmpty()) {
            Text(if (memuat) "Memuat…" else "Belum ada produk PPOB — tekan Ambil dari Server.", Modifier.padding(12.dp))
        } else {
            LazyColumn(Modifier.weight(1f).padding(horizontal = 12.dp)) {
                // Rows are keyed by product code, and !memuat is handed to the row content.
                items(tampil.size, PpobHargaRowKey({ (it as BarisTampilPpob).kode }, tampil), PpobHargaRowContentType(PpobHargaRowKeyNull, tampil)) {
                    PpobHargaRowContent(tampil, !memuat, targetEdit)(this, it)
                }
            }
        }
    }

    // Saving closes the sheet first, then stores a TETAP rule holding the typed price for that one
    // product.
    targetEdit.value?.let { b ->
        SheetHargaProduk(b, onSimpan = { harga ->
            targetEdit.value = null
            simpan(listOf(HargaKhususProdukPpob(b.kode, HargaKhususProdukPpob.TETAP, harga)))
        }, onTutup = { targetEdit.value = null })
    }
    // Applying the bulk sheet closes it, then saves all of its rules in one simpan call.
    if (massal) SheetMassal(katalog, onTerapkan = { massal = false; simpan(it) }, onTutup = { massal = false })
}

/** Bills (tipe pascabayar) take their price from the provider's inquiry, not from the list. */
private fun pascabayar(p: MoPulPricelistModel) = p.tipe.equals("pascabayar", ignoreCase = true)

/**
 * The name falls back to the product code when details is blank. jual is the stored harga, so it
 * shows the price written by the last save.
 */
private fun barisTampil(p: MoPulPricelistModel, khusus: HargaKhususProdukPpob?) = BarisTampilPpob(
    kode = p.kode,
    nama = p.details.ifBlank { p.kode },
    merek = SaringanJualPpob.namaProduk(p),
    tipe = p.tipe,
    hpp = p.hpp,
    jual = p.harga,
    hargaKhusus = khusus,
    pascabayar = pascabayar(p),
)

/** One product: name, code, brand and category, the selling price over the provider's; editable when [bolehUbah]. */
@Composable
internal fun BarisProdukPpob(b: BarisTampilPpob, bolehUbah: Boolean, onPilih: () -> Unit) {
    // The row reacts to clicks only when bolehUbah is true.
    Row(
        Modifier.fillMaxWidth().clickable(enabled = bolehUbah, onClick = onPilih).padding(vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Column(Modifier.weight(1f)) {
            Text(b.nama, style = MaterialTheme.typography.bodyMedium)
            // " · harga diatur" is added only when the product has a special-price rule.
            Text("${b.kode} · ${b.merek} · ${b.tipe}" + if (b.hargaKhusus != null) " · harga diatur" else "", style = MaterialTheme.typography.bodySmall)
        }
        Column(horizontalAlignment = Alignment.End) {
            Text(formatCurrency(b.jual), style = MaterialTheme.typography.bodyMedium)
            // " · ≤ modal" is added when the selling price does not exceed the provider's; for
            // example, jual 10000 with hpp 10000 shows it.
            Text("Modal ${formatCurrency(b.hpp)}" + if (b.jual <= b.hpp) " · ≤ modal" else "", style = MaterialTheme.typography.bodySmall)
        }
        if (bolehUbah) Icon(Icons.Default.Edit, contentDescription = "Ubah harga ${b.kode}")
    }
}

/** The fixed selling price of one product, typed as it stands. */
@Composable
internal fun SheetHargaProduk(b: BarisTampilPpob, onSimpan: (Double) -> Unit, onTutup: () -> Unit) {
    // The field is reset whenever a different row is passed. It starts from jual with the fraction
    // dropped, so 10500.75 shows "10500".
    var nilai by remember(b) { mutableStateOf(b.jual.toLong().toString()) }
    val fokusNilai = remember { FocusRequester() }
    // Focus is requested once for each row the sheet is opened for.
    LaunchedEffect(b) { requestFocusAfterFrame(fokusNilai) }
    // harga is null only when the field is empty, because only digits can be typed; that keeps
    // Simpan disabled.
    val harga = nilai.toDoubleOrNull()
    AlertDialog(
        onDismissRequest = onTutup,
        title = { Text(b.nama) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text("Harga modal (penyedia): ${formatCurrency(b.hpp)}")
                OutlinedTextField(nilai, { nilai = it.filter(Char::isDigit) }, label = { Text("Harga jual tetap") },
                    singleLine = true, modifier = Modifier.focusRequester(fokusNilai))
            }
        },
        confirmButton = { CustomButton("Simpan", onClick = { harga?.let(onSimpan) }, enabled = harga != null) },
        dismissButton = { TextButton(onClick = onTutup) { Text("Batal") } },
    )
}

/** A margin in Rupiah over the provider's price for every product of one category (none chosen: all), bills left out. */
@Composable
internal fun SheetMassal(katalog: List<MoPulPricelistModel>, onTerapkan: (List<HargaKhususProdukPpob>) -> Unit, onTutup: () -> Unit) {
    // kategori is a MutableState object so each chip's remembered action can write it. An empty
    // value means all categories.
    val kategori = remember { mutableStateOf("") }
    var margin by remember { mutableStateOf("") }
    // Unlike the category options on the settings screen, duplicates here differ by exact case.
    val daftarTipe = katalog.map { it.tipe }.filter { it.isNotBlank() }.distinct()
    // The targets skip bills and match the chosen category by exact, case-sensitive equality.
    val sasaran = katalog.filter { !pascabayar(it) && (kategori.value.isEmpty() || it.tipe == kategori.value) }
    val nilai = margin.toDoubleOrNull()
    AlertDialog(
        onDismissRequest = onTutup,
        title = { Text("Harga massal") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text("Kategori (kosong = semua produk)", style = MaterialTheme.typography.bodySmall)
                LazyRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    items(daftarTipe.size, SheetMassalItemKey({ it }, daftarTipe), SheetMassalItemContentType(SheetMassalItemKeyNull, daftarTipe)) { i ->
                        val t = daftarTipe[i]
                        // A chip is selected when its text equals the chosen category, and its
                        // click action is remembered per category.
                        FilterChip(kategori.value == t, onClick = remember(t) { SheetMassalKategoriAction(t, kategori) }, label = { Text(t) })
                    }
                }
                // Only digits are kept, so the margin is a whole number of Rupiah; an empty field
                // leaves nilai null and disables the apply button.
                OutlinedTextField(margin, { margin = it.filter(Char::isDigit) }, label = { Text("Margin (Rp)") }, singleLine = true)
            }
        },
        confirmButton = {
            CustomButton("TERAPKAN KE ${sasaran.size} PRODUK", enabled = nilai != null && sasaran.isNotEmpty(), onClick = {
                onTerapkan(sasaran.map { HargaKhususProdukPpob(it.kode, HargaKhususProdukPpob.RUPIAH, nilai!!) })
            })
        },
        dismissButton = { TextButton(onClick = onTutup) { Text("Batal") } },
    )
}

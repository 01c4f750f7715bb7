package snr.keikopos.feature.transaksi

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import java.time.LocalDate
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import snr.keikopos.data.SessionManager
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.shared.repository.versiSimpanOperator
import snr.keikopos.ui2.components.ErpButton
import snr.keikopos.ui2.components.ErpButtonVariant
import snr.keikopos.ui2.components.ErpMoneyField
import snr.keikopos.ui2.components.ErpTextField
import snr.keikopos.ui2.theme.rememberErpColors
import snr.keikopos.util.cocokKata

/**
 * A transaction screen: its form's amount and note, and its history. Every row is loaded, then
 * shown by the date's prefix, the words searched and, when asked, with the deleted ones, a page at
 * a time (pages from 1).
 */
abstract class RiwayatViewModel<T>(
    val scope: CoroutineScope,
    private val prefix: String,
    private val nomor: (T) -> String?,
    private val tanggal: (T) -> String?,
    private val terhapus: (T) -> Boolean,
    private val teks: (T) -> Array<out String?>,
) {
    internal val db get() = DatabaseHelper.getDatabase()
    val session get() = SessionManager.instance
    val daftar = mutableStateOf(listOf<T>())
    val semua get() = daftar.value
    var dateFilter by mutableStateOf("")
    var searchTerm by mutableStateOf("")
    var tampilkanYangDihapus by mutableStateOf(false)
    var page by mutableStateOf(1)
    var pageSize by mutableStateOf(25)
    var pesan by mutableStateOf<String?>(null)
    var jumlah by mutableStateOf("")
    var keterangan by mutableStateOf("")

    abstract suspend fun muat(): List<T>

    val tersaring: List<T>
        get() = semua.filter {
            (tampilkanYangDihapus || !terhapus(it)) && tanggal(it).orEmpty().startsWith(dateFilter.trim()) && cocokKata(teks(it), searchTerm)
        }
    val halaman: List<T> get() = tersaring.drop((page - 1) * pageSize).take(pageSize)
    val jumlahHalaman: Int get() = maxOf(1, (tersaring.size + pageSize - 1) / pageSize)

    fun muatUlang() { scope.launch { daftar.value = muat() } }
    fun onDateFilterChange(filter: String) { dateFilter = filter; page = 1 }
    fun onSearchTermChange(term: String) { searchTerm = term; page = 1 }
    fun onTampilkanYangDihapusChange(tampil: Boolean) { tampilkanYangDihapus = tampil; page = 1 }
    fun onPageChange(halaman: Int) { page = halaman.coerceIn(1, jumlahHalaman) }
    fun onPageSizeChange(size: Int) { pageSize = size.coerceAtLeast(1); page = 1 }
    fun onKeteranganChange(value: String) { keterangan = value }

    /** The next number of today: prefix, this terminal's ID, yyMMdd and a 4-digit sequence. */
    fun nomorBaru(): String {
        val p = awalanNomor(prefix)
        val seq = semua.mapNotNull(nomor).filter { it.startsWith(p) }.maxOfOrNull { it.removePrefix(p).toIntOrNull() ?: 0 } ?: 0
        return p + (seq + 1).toString().padStart(4, '0')
    }

    /** A write at a new row version; a message it returns stops it, else the list reloads and [berhasil] shows. */
    protected fun tulis(berhasil: String, aksi: suspend (versi: Long) -> String?) {
        scope.launch {
            pesan = try {
                aksi(versiSimpanOperator(null)) ?: berhasil.also { daftar.value = muat() }
            } catch (e: Exception) {
                "Gagal menyimpan: ${e.message}"
            }
        }
    }
}

/**
 * The start of a document number of kind [jenis] on [tanggal] (yyyy-MM-dd): the kind, this terminal's ID, then
 * yyMMdd; the running number follows (PJ K1 2612170001), so two terminals never take one number.
 */
fun awalanNomor(jenis: String, tanggal: String = LocalDate.now().toString()): String =
    jenis + SessionManager.getInstance().terminalId.trim() + tanggal.replace("-", "").drop(2)

/** A debt payment or a receivable receipt: how it is paid, and the giro (BG) it is paid with. */
abstract class PembayaranViewModel<T>(
    scope: CoroutineScope, prefix: String, nomor: (T) -> String?, tanggal: (T) -> String?, terhapus: (T) -> Boolean, teks: (T) -> Array<out String?>,
) : RiwayatViewModel<T>(scope, prefix, nomor, tanggal, terhapus, teks) {
    var metodeBayar by mutableStateOf("TUNAI")
    var noBG by mutableStateOf("")
    var tglBG by mutableStateOf("")
    var jatuhTempoBG by mutableStateOf("")
    var bankBG by mutableStateOf("")

    fun onNoBGChange(value: String) { noBG = value }
    fun onTglBGChange(value: String) { tglBG = value }
    fun onJatuhTempoBGChange(value: String) { jatuhTempoBG = value }
    fun onBankBGChange(value: String) { bankBG = value }

    /** The cash part of an amount: all of it when paid in cash, else nothing. */
    fun tunai(j: Double) = if (metodeBayar == "TUNAI") j else 0.0

    fun kosongkan() {
        jumlah = ""; keterangan = ""; metodeBayar = "TUNAI"; noBG = ""; tglBG = ""; jatuhTempoBG = ""; bankBG = ""
    }
}

/** The screen's view model, made once and loaded. */
@Composable
fun <V : RiwayatViewModel<*>> rememberRiwayat(buat: (CoroutineScope) -> V): V {
    val scope = rememberCoroutineScope()
    return remember { buat(scope).also { it.muatUlang() } }
}

/** The history's filters: the date (a prefix such as 2026-01), the words searched, and the deleted rows. */
@Composable
fun FilterRiwayat(
    vm: RiwayatViewModel<*>,
    onTanggal: (String) -> Unit,
    onCari: (String) -> Unit,
    onBersihkanCari: (String) -> Unit,
    onTampilHapus: (Boolean) -> Unit,
    ikonCari: (@Composable () -> Unit)? = null,
) = BarisForm {
    ErpTextField(vm.dateFilter, onTanggal, "Tanggal (yyyy-MM-dd)", Modifier.width(230.dp))
    OutlinedTextField(
        vm.searchTerm, onCari, Modifier.width(260.dp), label = { Text("Cari") }, leadingIcon = ikonCari, singleLine = true,
        trailingIcon = { if (vm.searchTerm.isNotEmpty()) IconButton({ onBersihkanCari("") }) { Icon(Icons.Default.Close, "Hapus pencarian") } },
    )
    Row(verticalAlignment = Alignment.CenterVertically) {
        Checkbox(vm.tampilkanYangDihapus, onTampilHapus)
        Text("Tampilkan yang dihapus")
    }
}

/** The payment's amount, method (with the bank and the giro) and note, and its save. */
@Composable
fun FormPembayaran(
    vm: PembayaranViewModel<*>,
    onKeterangan: (String) -> Unit,
    onNoBG: (String) -> Unit,
    onTglBG: (String) -> Unit,
    onJatuhTempoBG: (String) -> Unit,
    onBankBG: (String) -> Unit,
    onSimpan: () -> Unit,
    modJumlah: Modifier = Modifier,
    modKeterangan: Modifier = Modifier,
) = BarisForm {
    ErpMoneyField(vm.jumlah, { vm.jumlah = it }, modJumlah.width(160.dp), label = "Jumlah")
    Pilihan(listOf("TUNAI", "TRANSFER", "BG"), vm.metodeBayar) { vm.metodeBayar = it }
    if (vm.metodeBayar != "TUNAI") ErpTextField(vm.bankBG, onBankBG, "Bank", Modifier.width(140.dp))
    if (vm.metodeBayar == "BG") {
        ErpTextField(vm.noBG, onNoBG, "No BG", Modifier.width(140.dp))
        ErpTextField(vm.tglBG, onTglBG, "Tgl BG", Modifier.width(140.dp))
        ErpTextField(vm.jatuhTempoBG, onJatuhTempoBG, "Jatuh Tempo BG", Modifier.width(160.dp))
    }
    ErpTextField(vm.keterangan, onKeterangan, "Keterangan", modKeterangan.width(240.dp))
    ErpButton("Simpan", onSimpan, variant = ErpButtonVariant.PRIMARY)
}

/** A row of a screen's fields and buttons, wrapping as the width asks. */
@Composable
fun BarisForm(isi: @Composable FlowRowScope.() -> Unit) =
    FlowRow(Modifier.fillMaxWidth().padding(horizontal = 12.dp), Arrangement.spacedBy(8.dp), itemVerticalAlignment = Alignment.CenterVertically, content = isi)

@Composable
fun Pilihan(pilihan: List<String>, terpilih: String, onPilih: (String) -> Unit) = Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
    pilihan.forEach {
        ErpButton(it, { onPilih(it) }, variant = if (it == terpilih) ErpButtonVariant.PRIMARY else ErpButtonVariant.SECONDARY, compact = true)
    }
}

/** A grid cell's text in its column's colour (none: the usual text colour). */
@Composable
fun SelWarna(teks: String, warna: Color?) =
    Text(teks, color = warna ?: rememberErpColors().textPrimary, style = MaterialTheme.typography.bodySmall, maxLines = 1)

/** A row's delete, or its restore once deleted. */
@Composable
fun AksiHapus(terhapus: Boolean, onHapus: () -> Unit, onPulihkan: () -> Unit) =
    if (terhapus) ErpButton("Pulihkan", onPulihkan, compact = true) else ErpButton("Hapus", onHapus, variant = ErpButtonVariant.DANGER, compact = true)

/** A picker over the screen. */
@Composable
fun DialogCari(onTutup: () -> Unit, isi: @Composable () -> Unit) =
    Dialog(onTutup, DialogProperties(usePlatformDefaultWidth = false)) { Surface(Modifier.width(760.dp).heightIn(max = 600.dp)) { isi() } }

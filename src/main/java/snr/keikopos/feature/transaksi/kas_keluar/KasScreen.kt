/*
 * One screen serves both cash in and cash out, switched by isMasuk, which sets the title, the view
 * model's direction and the amount colour. Form fields write straight into the view model. Enter
 * in the amount field moves focus to the note, and Enter in the note saves. The showCariAkun flag
 * is shared by the account field's key handler, the Cari Akun button and the picker dialog. A
 * filter bar and a grid of vm.tersaring sit below, where each row can be deleted or restored.
 */
package snr.keikopos.feature.transaksi.kas_keluar

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.unit.dp
import snr.keikopos.feature.transaksi.AksiHapus
import snr.keikopos.feature.transaksi.BarisForm
import snr.keikopos.feature.transaksi.DialogCari
import snr.keikopos.feature.transaksi.FilterRiwayat
import snr.keikopos.feature.transaksi.kas_keluar.ui2.KasNoTrxColor
import snr.keikopos.feature.transaksi.kas_keluar.ui2.KasNominalColor
import snr.keikopos.feature.transaksi.kas_keluar.ui2.KasStatusColor
import snr.keikopos.feature.transaksi.kas_keluar.ui2.FocusOnEnterKeyHandler
import snr.keikopos.feature.transaksi.kas_keluar.ui2.SaveOnEnterKeyHandler
import snr.keikopos.feature.transaksi.kas_keluar.ui2.ShowCariAkunKeyHandler
import snr.keikopos.feature.transaksi.rememberRiwayat
import snr.keikopos.global.CommonTopAppBar
import snr.keikopos.global.formatThousandSeparator
import snr.keikopos.ui2.components.ErpAdaptiveDataCollection
import snr.keikopos.ui2.components.ErpButton
import snr.keikopos.ui2.components.ErpButtonVariant
import snr.keikopos.ui2.components.ErpGridColumn
import snr.keikopos.ui2.components.ErpMoneyField
import snr.keikopos.ui2.components.ErpTextField
import snr.keikopos.ui2.theme.rememberErpColors
import snr.sollero.feature.shared.CariAkun

/**
 * Cash out is KasScreen with isMasuk false, and onMenuClick serves as its back action.
 */
@Composable
fun KasKeluarScreen(onMenuClick: () -> Unit) = KasScreen(false, onMenuClick,
    `ComposableSingletons$KasKeluarScreenKt`.`lambda$1373569283`, `ComposableSingletons$KasKeluarScreenKt`.`lambda$-1517043589`)

/**
 * Cash in is KasScreen with isMasuk true, and onClose serves as its back action.
 */
@Composable
fun KasMasukScreen(onClose: () -> Unit) = KasScreen(true, onClose,
    `ComposableSingletons$KasMasukScreenKt`.`lambda$897368995`, `ComposableSingletons$KasMasukScreenKt`.`lambda$270115926`)

/**
 * Cash in or out: the account (F5 or Enter opens the account picker), the amount (Enter goes on to
 * the note) and the note (Enter saves), and the rows saved.
 */
@Composable
private fun KasScreen(isMasuk: Boolean, onBack: () -> Unit, bantuan: @Composable RowScope.() -> Unit, ikonCari: @Composable () -> Unit) {
    // rememberRiwayat builds the view model with this screen's direction, and the view model holds
    // every form value shown below.
    val vm = rememberRiwayat { KasViewModel(it, isMasuk) }
    val c = rememberErpColors()
    // The composer is kept so the grid's cellColor lambdas can hand it to the colour functions
    // built further down.
    val composer = currentComposer
    // The key handler, the button and the dialog all share this one flag, and every close path
    // sets it back to false.
    val showCariAkun = remember { mutableStateOf(false) }
    // The note field carries this requester, and Enter in the amount field asks for it.
    val focusKet = remember { FocusRequester() }
    val judul = if (isMasuk) "Kas Masuk" else "Kas Keluar"
    Column {
        // The subtitle is vm.pesan when it is set, else "Pencatatan " plus the lowercased title,
        // for example "Pencatatan kas keluar".
        CommonTopAppBar(judul, vm.pesan ?: "Pencatatan ${judul.lowercase()}", onBack, bantuan)
        BarisForm {
            // Typing here sets only kodeAkun; on this screen the name beside it is set only by the
            // picker.
            ErpTextField(vm.kodeAkun, { vm.kodeAkun = it }, "Akun (F5)", Modifier.width(180.dp).onPreviewKeyEvent(ShowCariAkunKeyHandler(showCariAkun)))
            ErpButton("Cari Akun", { showCariAkun.value = true })
            Text(vm.namaAkun)
            // Enter in the amount moves focus on to the note instead of saving.
            ErpMoneyField(vm.jumlah, { vm.jumlah = it }, Modifier.width(160.dp).onPreviewKeyEvent(FocusOnEnterKeyHandler(focusKet)), label = "Jumlah")
            // Edits go through onKeteranganChange rather than a plain assignment, and Enter here
            // calls simpan just as the Simpan button does.
            ErpTextField(vm.keterangan, vm::onKeteranganChange, "Keterangan",
                Modifier.width(260.dp).focusRequester(focusKet).onPreviewKeyEvent(SaveOnEnterKeyHandler(vm::simpan)))
            ErpButton("Simpan", vm::simpan, variant = ErpButtonVariant.PRIMARY)
        }
        FilterRiwayat(vm, vm::onDateFilterChange, vm::onSearchTermChange, vm::onSearchTermChange, vm::onTampilkanYangDihapusChange, ikonCari)
        val noTrx = KasNoTrxColor(c)
        // The amount colour depends on isMasuk, so cash in and cash out can show amounts
        // differently.
        val nominal = KasNominalColor(c, isMasuk)
        val status = KasStatusColor(c)
        // Rows are keyed by id, and a null amount shows as 0. Status reads DIHAPUS or AKTIF from
        // isDeleted, and the row action offers restore for a deleted row and delete otherwise.
        ErpAdaptiveDataCollection(
            vm.tersaring, { it.id }, listOf(
                ErpGridColumn("noTrx", "No Transaksi", 1.2f, value = { it.noTrx.orEmpty() }, cellColor = { noTrx(it, composer, 0) }),
                ErpGridColumn("tanggal", "Tanggal", 1.2f, value = { it.tanggal.orEmpty() }),
                ErpGridColumn("akun", "Akun", 1f, value = { it.kodeAkun.orEmpty() }),
                ErpGridColumn("jumlah", "Jumlah", 1f, alignRight = true, value = { formatThousandSeparator(it.jumlah ?: 0.0) }, cellColor = { nominal(it, composer, 0) }),
                ErpGridColumn("keterangan", "Keterangan", 2f, value = { it.keterangan.orEmpty() }),
                ErpGridColumn("user", "User", 0.8f, value = { it.userId.orEmpty() }),
                ErpGridColumn("status", "Status", 0.8f, value = { if (it.isDeleted) "DIHAPUS" else "AKTIF" }, cellColor = { status(it, composer, 0) }),
            ), null, {}, Modifier.weight(1f),
            mobileCardTitle = { it.noTrx.orEmpty() }, mobileCardSubtitle = { it.keterangan.orEmpty() }, mobileCardRightPrimary = { formatThousandSeparator(it.jumlah ?: 0.0) },
            initialPageSize = 25, rowActions = { AksiHapus(it.isDeleted, { vm.hapus(it) }, { vm.pulihkan(it) }) },
        )
    }
    if (showCariAkun.value) DialogCari({ showCariAkun.value = false }) {
        // Picking an account sets both its code and its name, then closes the dialog.
        CariAkun({ showCariAkun.value = false }) { kode, nama -> vm.kodeAkun = kode; vm.namaAkun = nama; showCariAkun.value = false }
    }
}

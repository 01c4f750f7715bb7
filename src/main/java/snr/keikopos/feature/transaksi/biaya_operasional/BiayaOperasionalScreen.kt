package snr.keikopos.feature.transaksi.biaya_operasional

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import snr.keikopos.feature.shared.CariBiaya
import snr.keikopos.feature.transaksi.AksiHapus
import snr.keikopos.feature.transaksi.BarisForm
import snr.keikopos.feature.transaksi.DialogCari
import snr.keikopos.feature.transaksi.FilterRiwayat
import snr.keikopos.feature.transaksi.SelWarna
import snr.keikopos.feature.transaksi.biaya_operasional.ComposableSingletonsBiayaOperasionalScreenKt.helpActions
import snr.keikopos.feature.transaksi.biaya_operasional.ComposableSingletonsBiayaOperasionalScreenKt.searchIcon
import snr.keikopos.feature.transaksi.biaya_operasional.ui2.DateFilterChangeHandler
import snr.keikopos.feature.transaksi.biaya_operasional.ui2.DeletedDangerColor
import snr.keikopos.feature.transaksi.biaya_operasional.ui2.DeletedMutedColorFirst
import snr.keikopos.feature.transaksi.biaya_operasional.ui2.DeletedMutedColorSecond
import snr.keikopos.feature.transaksi.biaya_operasional.ui2.DeletedMutedColorThird
import snr.keikopos.feature.transaksi.biaya_operasional.ui2.DeletedMutedOrNullColor
import snr.keikopos.feature.transaksi.biaya_operasional.ui2.DeletedSuccessOrMutedColor
import snr.keikopos.feature.transaksi.biaya_operasional.ui2.KeteranganChangeHandler
import snr.keikopos.feature.transaksi.biaya_operasional.ui2.OnTampilkanYangDihapusChangeHandler
import snr.keikopos.feature.transaksi.biaya_operasional.ui2.SearchTermChangeHandler
import snr.keikopos.feature.transaksi.biaya_operasional.ui2.SearchTermChangeHandler2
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

/** Operating costs: the expense, amount and note to save, and the costs saved. */
@Composable
fun BiayaOperasionalScreen(isPop: () -> Unit) {
    val vm = rememberRiwayat { BiayaOperasionalViewModel(it) }
    val c = rememberErpColors()
    Column {
        CommonTopAppBar("Biaya Operasional", vm.pesan ?: "Pengeluaran operasional", isPop, helpActions)
        BarisForm {
            ErpButton(vm.biaya?.let { "${it.kode} ${it.nama.orEmpty()}" } ?: "Pilih Jenis Biaya", { vm.showCariBiaya = true })
            ErpMoneyField(vm.jumlah, { vm.jumlah = it }, Modifier.width(160.dp), label = "Jumlah")
            ErpTextField(vm.keterangan, KeteranganChangeHandler(vm), "Keterangan", Modifier.width(260.dp))
            ErpButton("Simpan", vm::simpan, variant = ErpButtonVariant.PRIMARY)
        }
        FilterRiwayat(vm, DateFilterChangeHandler(vm), SearchTermChangeHandler(vm), SearchTermChangeHandler2(vm), OnTampilkanYangDihapusChangeHandler(vm), searchIcon)
        ErpAdaptiveDataCollection(
            vm.tersaring, { it.id }, listOf(
                ErpGridColumn("noTrx", "No Transaksi", 1.2f, content = { SelWarna(it.noTrx, DeletedDangerColor(c)(it)) }),
                ErpGridColumn("tanggal", "Tanggal", 1.2f, content = { SelWarna(it.tanggal, DeletedMutedColorFirst(c)(it)) }),
                ErpGridColumn("biaya", "Biaya", 1.5f, content = { SelWarna("${it.kodeBiaya} ${it.namaBiaya.orEmpty()}", DeletedMutedColorSecond(c)(it)) }),
                ErpGridColumn("keterangan", "Keterangan", 2f, content = { SelWarna(it.keterangan.orEmpty(), DeletedMutedColorThird(c)(it)) }),
                ErpGridColumn("user", "User", 0.8f, content = { SelWarna(it.userId.orEmpty(), DeletedMutedOrNullColor(c)(it)) }),
                ErpGridColumn("jumlah", "Jumlah", 1f, alignRight = true, content = { SelWarna(formatThousandSeparator(it.jumlah), DeletedSuccessOrMutedColor(c)(it)) }),
            ), null, {}, Modifier.weight(1f),
            mobileCardTitle = { it.noTrx }, mobileCardSubtitle = { it.namaBiaya.orEmpty() }, mobileCardRightPrimary = { formatThousandSeparator(it.jumlah) },
            initialPageSize = 25, rowActions = { AksiHapus(it.isDeleted, { vm.hapus(it) }, { vm.pulihkan(it) }) },
        )
    }
    if (vm.showCariBiaya) DialogCari({ vm.showCariBiaya = false }) {
        CariBiaya(onClose = { vm.showCariBiaya = false }, onItemClick = { vm.biaya = it; vm.showCariBiaya = false })
    }
}

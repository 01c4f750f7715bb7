package snr.keikopos.feature.transaksi.expedisi

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Badge
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.entities.ExpedisiEntity
import snr.keikopos.feature.akuntansi.jurnal.BarisBayarExpedisi
import snr.keikopos.feature.akuntansi.jurnal.ringkasBayarExpedisi
import snr.keikopos.feature.transaksi.expedisi.ui2.ExpedisiSaldoColor
import snr.keikopos.feature.transaksi.expedisi.ui2.ExpedisiStatusColor
import snr.keikopos.global.CommonTopAppBar
import snr.keikopos.global.CustomDialog
import snr.keikopos.global.formatThousandSeparator
import snr.keikopos.shared.repository.versiSimpanOperator
import snr.keikopos.ui2.components.ErpButton
import snr.keikopos.ui2.components.ErpButtonVariant
import snr.keikopos.ui2.components.ErpTextField
import snr.keikopos.ui2.theme.rememberErpColors

/** The couriers with their balances, and the form, payment, ledger and confirmation over them. */
class ExpedisiState(val scope: CoroutineScope) {
    val db = DatabaseHelper.getDatabase()
    val dao = db.expedisiDao()
    val hutangDao = db.hutangExpedisiDao()
    val list = mutableStateOf(listOf<ExpedisiEntity>())
    val saldoPerExpedisi = mutableStateOf(mapOf<String, Double>())
    val isEdit = mutableStateOf(false)
    val editItem = mutableStateOf<ExpedisiEntity?>(null)
    val showFormDialog = mutableStateOf(false)
    val showBayarDialog = mutableStateOf<ExpedisiEntity?>(null)
    val showHistoryItem = mutableStateOf<ExpedisiEntity?>(null)
    val showDeleteConfirmId = mutableStateOf<String?>(null)
    val form = List(7) { mutableStateOf("") }
    val formError = mutableStateOf("")

    /** The balance is payments less the freight of purchases owed to the expedition. */
    val loadData: suspend () -> Unit = {
        list.value = dao.selectAll()
        val bayar = hutangDao.selectAll().groupBy { it.expedisiId }
        val ongkir = db.beliDao().selectOngkirExpedisi().groupBy { it.expedisiId.orEmpty() }
        saldoPerExpedisi.value = (bayar.keys + ongkir.keys).associateWith { id ->
            saldoExpedisiBertanda(ongkir[id].orEmpty().sumOf { it.biayaPerolehan }, bayar[id].orEmpty().sumOf { it.jumlah })
        }
    }
    internal val simpan = SimpanAction(db, dao, loadData, form[0], editItem, form[1], form[2], form[3], form[4], form[5], form[6], formError, showFormDialog)

    fun isiForm(e: ExpedisiEntity?) {
        listOf(e?.nama, e?.alamat, e?.telepon, e?.bank, e?.noRekening, e?.namaRekening, e?.keterangan)
            .forEachIndexed { i, v -> form[i].value = v.orEmpty() }
        formError.value = ""
    }
}

@Composable
fun ExpedisiScreen(onBack: () -> Unit) {
    val scope = rememberCoroutineScope()
    val s = remember { ExpedisiState(scope) }
    LaunchedEffect(s) { muatUlangExpedisi(s.loadData) }
    val daftar = s.list.value
    Column {
        CommonTopAppBar("Expedisi", "Ekspedisi dan saldo hutang", onBack) {
            ErpButton("Muat Ulang", { scope.launch { muatUlangExpedisi(s.loadData) } })
            ErpButton("Tambah Expedisi", {
                s.isiForm(null); s.isEdit.value = false; s.editItem.value = null; s.showFormDialog.value = true
            }, variant = ErpButtonVariant.PRIMARY)
        }
        val isi = ExpedisiItemsIndexedLambda(daftar, scope, s.dao, s.loadData, s.saldoPerExpedisi, s.isEdit, s.editItem,
            s.showFormDialog, s.showBayarDialog, s.showHistoryItem, s.showDeleteConfirmId)
        LazyColumn(Modifier.weight(1f).padding(12.dp)) {
            items(daftar.size, ItemsIndexedKey({ _, e: ExpedisiEntity -> e.id }, daftar), ItemsIndexedContentType(daftar)) { isi(this, it) }
        }
    }
    if (s.showFormDialog.value) {
        // An edit opened from a card fills the form from its courier.
        LaunchedEffect(s.editItem.value) { s.editItem.value?.let { s.isiForm(it) } }
        val label = listOf("Nama", "Alamat", "Telepon", "Bank", "No Rekening", "Nama Rekening", "Keterangan")
        CustomDialog(if (s.isEdit.value) "Ubah Expedisi" else "Tambah Expedisi", { scope.launch { s.simpan() } },
            message = s.formError.value.ifBlank { null }, onDismiss = { s.showFormDialog.value = false }, confirmText = "Simpan") {
            Column { label.forEachIndexed { i, l -> ErpTextField(s.form[i].value, { s.form[i].value = it }, l) } }
        }
    }
    s.showBayarDialog.value?.let { BayarDialog(s, it) }
    s.showHistoryItem.value?.let { RiwayatDialog(s, it) }
    s.showDeleteConfirmId.value?.let { id ->
        val e = daftar.firstOrNull { it.id == id } ?: return@let
        val pulihkan = e.isDeleted == 1
        CustomDialog(if (pulihkan) "Pulihkan ${e.nama}?" else "Hapus ${e.nama}?", {
            s.showDeleteConfirmId.value = null
            if (pulihkan) RestoreLaunchAction(scope, s.dao, e, s.loadData)()
            else scope.launch { s.dao.softDelete(id, versiSimpanOperator(e.rowVersion)); s.loadData() }
        }, onDismiss = { s.showDeleteConfirmId.value = null }, confirmText = "Ya")
    }
}

/** Pays the courier: the gross amount, with PPh 23 as a rate or an amount (an amount wins). */
@Composable
private fun BayarDialog(s: ExpedisiState, e: ExpedisiEntity) {
    val f = remember(e) { List(7) { mutableStateOf(if (it == 3) "TUNAI" else "") } }
    val (jumlah, tarif, pph, metode, noRef, keterangan, nota) = f
    val cashNonNota = remember(e) { mutableStateOf(false) }
    // The purchases a payment can be tied to; purchases have no table yet, so none are offered.
    val notaOpsi = remember(e) { mutableStateOf(listOf<Pair<String, String>>()) }
    CustomDialog("Bayar ${e.nama}", {
        jumlah.value.toDoubleOrNull()?.takeIf { it > 0 }?.let { j ->
            val rate = tarif.value.toDoubleOrNull() ?: 0.0
            s.scope.launch {
                simpanPembayaranExpedisi(pph.value.toDoubleOrNull() ?: (j * rate / 100), j, rate, s.hutangDao, e.id, s.loadData,
                    metode, noRef, cashNonNota, keterangan, notaOpsi, nota, s.showBayarDialog)
            }
        }
    }, message = "Saldo: " + labelSaldoBertanda(s.saldoPerExpedisi.value[e.id] ?: 0.0),
        onDismiss = { s.showBayarDialog.value = null }, confirmText = "Simpan") {
        Column {
            listOf("Jumlah Bayar", "Tarif PPh 23 (%)", "PPh 23 (Rp)").forEachIndexed { i, l -> ErpTextField(f[i].value, { f[i].value = it }, l) }
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                listOf("TUNAI", "TRANSFER", "BG").forEach {
                    ErpButton(it, { metode.value = it }, compact = true,
                        variant = if (metode.value == it) ErpButtonVariant.PRIMARY else ErpButtonVariant.SECONDARY)
                }
            }
            val j = jumlah.value.toDoubleOrNull() ?: 0.0
            val r = ringkasBayarExpedisi(listOf(BarisBayarExpedisi(j, pph.value.toDoubleOrNull() ?: (j * (tarif.value.toDoubleOrNull() ?: 0.0) / 100), metode.value)))
            Text("PPh 23 ${formatThousandSeparator(r.pph)} · Neto: Tunai ${formatThousandSeparator(r.tunai)}, Bank ${formatThousandSeparator(r.bank)}, BG ${formatThousandSeparator(r.bg)}")
            ErpTextField(noRef.value, { noRef.value = it }, "No Referensi")
            ErpTextField(keterangan.value, { keterangan.value = it }, "Keterangan")
            Row(verticalAlignment = Alignment.CenterVertically) {
                Checkbox(cashNonNota.value, { cashNonNota.value = it })
                Text("Cash non-nota")
            }
        }
    }
}

private operator fun <T> List<T>.component6() = this[5]
private operator fun <T> List<T>.component7() = this[6]

/** The courier's ledger, oldest first, with the running balance; the search keeps the balances of the whole ledger. */
@Composable
private fun RiwayatDialog(s: ExpedisiState, e: ExpedisiEntity) {
    var baris by remember(e) { mutableStateOf(listOf<BarisRiwayatExpedisi>()) }
    var kata by remember(e) { mutableStateOf("") }
    LaunchedEffect(e) {
        val kredit = s.hutangDao.selectAll().filter { it.expedisiId == e.id }
            .map { KreditExpedisi(it.tanggalBayar, it.expenseId, it.metodeBayar, it.noReferensi, it.jumlah, it.id) }
        val debet = s.db.beliDao().selectOngkirExpedisi().filter { it.expedisiId == e.id }
            .map { DebetExpedisi(it.tanggal.orEmpty(), it.noTrx.orEmpty(), it.namaSupplier.orEmpty(), it.biayaPerolehan, it.id) }
        baris = susunRiwayatExpedisi(debet, kredit)
    }
    val r = ringkasRiwayatExpedisi(baris)
    CustomDialog("Riwayat ${e.nama}", { s.showHistoryItem.value = null }, buttonCount = 1, confirmText = "Tutup",
        message = "${r.jumlahBaris} baris · debet ${formatThousandSeparator(r.totalDebet)} · kredit ${formatThousandSeparator(r.totalKredit)} · " +
            labelSaldoBertanda(saldoExpedisiBertanda(r.totalDebet, r.totalKredit))) {
        Column {
            OutlinedTextField(kata, { kata = it }, label = { Text("Cari") }, leadingIcon = ComposableSingletonsExpedisiScreen.`lambda-2033845495`)
            saringRiwayatExpedisi(baris, kata).forEach {
                Text("${it.tanggal}  ${it.noTrx}  ${it.lawan}  ${it.keterangan}  D ${formatThousandSeparator(it.debet)}  " +
                    "K ${formatThousandSeparator(it.kredit)}  Saldo ${formatThousandSeparator(it.saldo)}")
            }
        }
    }
}

/** One courier: its data and signed balance, and its actions (a deleted one can be restored). */
@Composable
fun ExpedisiItemCard(
    expedisi: ExpedisiEntity,
    saldo: Double,
    modifier: Modifier,
    onEdit: () -> Unit,
    onBayar: () -> Unit,
    onHistory: () -> Unit,
    onDelete: () -> Unit,
    onLoad: () -> Unit,
) {
    val peta = mapOf(expedisi.id to saldo)
    val warna = rememberErpColors()
    Column(modifier.fillMaxWidth().padding(vertical = 8.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(expedisi.nama, Modifier.weight(1f), color = ExpedisiStatusColor(peta, warna)(expedisi), fontWeight = FontWeight.Bold)
            if (expedisi.isDeleted == 1) Badge(containerColor = MaterialTheme.colorScheme.primary, content = ComposableSingletonsExpedisiScreen.`lambda-711634583`)
        }
        Text(listOfNotNull(expedisi.alamat, expedisi.telepon, expedisi.bank, expedisi.noRekening, expedisi.namaRekening).joinToString(" · "))
        Text("Saldo: ${labelSaldoBertanda(saldo)}", color = ExpedisiSaldoColor(peta, warna)(expedisi))
        FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            if (expedisi.isDeleted == 1) ErpButton("Pulihkan", onDelete, compact = true)
            else {
                ErpButton("Ubah", onEdit, compact = true)
                ErpButton("Bayar", onBayar, compact = true)
                ErpButton("Riwayat", onHistory, compact = true)
                ErpButton("Simpan Ulang", onLoad, compact = true)
                ErpButton("Hapus", onDelete, compact = true)
            }
        }
    }
}

/*
 * Builds the return screen for one jenis, with all state kept in a ReturController made for that
 * jenis. The invoice field and "Muat Faktur" fill the controller's lines. Each line then gets its
 * own return-quantity field, followed by the refund method, the payment fields, the total and
 * "Simpan Retur". Below these, a grid of earlier returns deletes and restores entries through the
 * same controller. A unit sheet hands the picked units back to it.
 */
package snr.keikopos.feature.transaksi.retur

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import snr.keikopos.feature.shared.ReturDesktopGrid
import snr.keikopos.feature.shared.UnitListSheet
import snr.keikopos.global.CommonTopAppBar
import snr.keikopos.global.formatNumber
import snr.keikopos.global.formatThousandSeparator
import snr.keikopos.ui2.components.ErpButton
import snr.keikopos.ui2.components.ErpButtonVariant
import snr.keikopos.ui2.components.ErpTextField

/** Transaksi → Retur Jual / Retur Beli: pick the invoice, the quantities to return and the refund, then the list of returns. */
@Composable
fun ReturScreen(jenis: String, onBack: () -> Unit) {
    // Passed to the controller so it can launch its own work; the scope is tied to this
    // composable's time on screen.
    val scope = rememberCoroutineScope()
    // Keyed on jenis, so switching between JUAL and BELI builds a new controller and calls muat
    // again. Otherwise muat runs only once, when the controller is first built.
    val c = remember(jenis) { ReturController(jenis, scope).also { it.muat() } }
    // Not keyed on jenis, so an open unit sheet stays open when the controller is replaced.
    val pilihUnit = remember { mutableStateOf(false) }
    // Any jenis other than "JUAL" is treated as Retur Beli, here and in the subtitle and grid
    // heading.
    val judul = if (jenis == "JUAL") "Retur Jual" else "Retur Beli"
    Column(Modifier.fillMaxSize()) {
        CommonTopAppBar(judul, if (jenis == "JUAL") "Barang kembali dari customer" else "Barang kembali ke supplier", onBack)
        Column(Modifier.padding(8.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
                // The number is only stored as typed; nothing loads until the button below is
                // pressed.
                ErpTextField(c.noFaktur, { c.noFaktur = it }, "No. Faktur Asal", Modifier.width(240.dp))
                ErpButton("Muat Faktur", { c.muatFaktur() })
            }
            // sisaQty and qtyRetur are read at the same index as baris, so both must hold at least
            // as many entries as baris.
            c.baris.forEachIndexed { i, b ->
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                    // For example, a line sold at 10 with 4 already returned would read "nota 10,
                    // bisa retur 6", if sisaQty holds the remaining amount.
                    Text("${b.kodeBarang} ${b.namaBarang.orEmpty()} — nota ${formatNumber(b.qty)}, bisa retur ${formatNumber(c.sisaQty[i])} @ ${formatThousandSeparator(b.harga)}",
                        Modifier.width(520.dp))
                    // Each quantity is kept as the raw text typed and written back by index.
                    ErpTextField(c.qtyRetur[i], { c.qtyRetur[i] = it }, "Qty Retur ${b.kodeBarang}", Modifier.width(160.dp))
                }
            }
            // The refund controls and the save button appear only once an invoice has lines.
            if (c.baris.isNotEmpty()) {
                // The count adds up the sizes of every list in unitRetur. Two lines with 2 and 1
                // picked units show "Pilih Unit (3)".
                if (c.unitFaktur.isNotEmpty()) ErpButton("Pilih Unit (${c.unitRetur.values.sumOf { it.size }})", { pilihUnit.value = true })
                Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
                    // The three method codes double as button labels. The one equal to c.metode is
                    // drawn PRIMARY, and the others SECONDARY.
                    listOf("TUNAI", "NON_TUNAI", "POTONG_NOTA").forEach {
                        ErpButton(it, { c.metode = it }, compact = true,
                            variant = if (c.metode == it) ErpButtonVariant.PRIMARY else ErpButtonVariant.SECONDARY)
                    }
                    // Choosing POTONG_NOTA only hides these fields. Values already typed stay in
                    // the controller.
                    if (c.metode != "POTONG_NOTA") {
                        ErpTextField(c.tunai, { c.tunai = it }, "Tunai", Modifier.width(140.dp))
                        ErpTextField(c.nonTunai, { c.nonTunai = it }, "Non-Tunai", Modifier.width(140.dp))
                        ErpTextField(c.bank, { c.bank = it }, "Bank", Modifier.width(140.dp))
                    }
                }
                Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
                    // c.nominal comes from the controller; this row only formats it.
                    Text("Nilai retur ${formatThousandSeparator(c.nominal)}", style = MaterialTheme.typography.titleMedium)
                    ErpButton("Simpan Retur", { c.simpan() }, variant = ErpButtonVariant.PRIMARY)
                }
            }
            // A message from the controller, when it has one, shows under the form in the primary
            // colour.
            c.pesan?.let { Text(it, color = MaterialTheme.colorScheme.primary) }
        }
        // The key holds jenis, so the JUAL and BELI grids are told apart. Each row is identified
        // by its noTrx, and a row counts as deleted only when isDeleted is exactly 1. weight(1f)
        // gives the grid the height the form leaves over.
        ReturDesktopGrid(
            kunci = "retur_$jenis", daftar = c.daftar, judulPihak = if (jenis == "JUAL") "Customer" else "Supplier",
            idBaris = { it.noTrx }, noTrx = { it.noTrx }, tanggal = { it.tanggal }, pihak = { it.pihak }, nominal = { it.nominal },
            metode = { it.metode }, bank = { it.bank }, noFakturPotong = { it.noFakturPotong }, user = { it.userId },
            terhapus = { it.isDeleted == 1 }, onDelete = { c.hapus(it) }, onUndelete = { c.pulihkan(it) },
            modifier = Modifier.weight(1f).padding(8.dp),
        )
    }
    // Sits outside the Column as an overlay. A single pick is wrapped in a one-item list, so both
    // kinds of selection reach pilihUnit the same way.
    UnitListSheet(pilihUnit.value, { pilihUnit.value = false }, c.unitFaktur, onSelect = { c.pilihUnit(listOf(it)) }, onMultiSelect = c::pilihUnit, multiSelect = true)
}

/*
 * Shows a stock-discrepancy screen with two parts: stock recomputed on the device from the
 * transaction ledger, compared against the Stock counter, and server data listing push traces and
 * sales that drove stock negative. Every load goes through the local suspend function muat, which
 * fills Compose state that the LazyColumn then reads. muat runs once on entry, and again from the
 * Recount button or the keyboard search action. The ledger part always runs. The server part runs
 * only when a tenant email exists and the mode is not STAND_ALONE; otherwise a message replaces
 * it. The helpers angka and lalu format quantities and relative times for the rows.
 */
package snr.keikopos.feature.tools

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Snackbar
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import kotlin.math.round
import kotlinx.coroutines.launch
import snr.keikopos.data.SessionManager
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.RepositoryHelper
import snr.keikopos.db.maintenance.BarisDiagnosaStok
import snr.keikopos.db.maintenance.diagnosaStokLedger
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.CustomButton
import snr.keikopos.global.CustomInput
import snr.keikopos.global.LocalHeaderSection
import snr.keikopos.models.JejakPushModel
import snr.keikopos.models.OversellModel

/**
 * Layar "Selisih Stok".
 *
 * Bagian:
 *  (A) Buku vs aplikasi: stok yang dihitung ulang dari riwayat transaksi (ledger) vs angka
 *      counter Stock.
 *  (B) Server: jejak push dan overselling (terjual melebihi stok). Butuh sesi tenant; mode
 *      Stand Alone tidak punya server, jadi yang tampil hanya pesan.
 */
@Composable
fun SelisihStokScreen(onBack: () -> Unit) {
    // The scope lets click and keyboard callbacks start muat, which is a suspend function, outside
    // of a LaunchedEffect.
    val scope = rememberCoroutineScope()
    val snackbar = remember { SnackbarHostState() }
    val db = remember { DatabaseHelper.getDatabase() }

    // An optional item-code filter; muat reads it when it runs, so typing alone does not trigger a
    // recount.
    var kode by remember { mutableStateOf("") }
    var selisih by remember { mutableStateOf<List<BarisDiagnosaStok>>(emptyList()) }
    var oversell by remember { mutableStateOf<List<OversellModel>>(emptyList()) }
    // A non-null message replaces the overselling list. It is set when there is no session, in
    // Stand Alone mode, when the repository is missing, or when the fetch fails.
    var pesanOversell by remember { mutableStateOf<String?>(null) }
    var jejak by remember { mutableStateOf<List<JejakPushModel>>(emptyList()) }
    var pesanJejak by remember { mutableStateOf<String?>(null) }
    // memuat covers a whole run of muat. sudahMuat becomes true only once a run gets through both
    // parts, so empty lists show "loading" text before that and "no data" text after.
    var memuat by remember { mutableStateOf(false) }
    var sudahMuat by remember { mutableStateOf(false) }

    // The ledger part runs first. An exception from it skips the server part entirely and ends in
    // the outer catch.
    suspend fun muat() {
        memuat = true
        try {
            // (A) ledger vs cache, dihitung di perangkat sendiri.
            selisih = diagnosaStokLedger(
                db,
                idKantor = kode.trim().takeIf { it.isNotEmpty() },
                sertakanNolNol = true,
                batas = 500
            )

            // (B) data server — butuh sesi tenant dan bukan mode Stand Alone.
            val email = SessionManager.getInstance().muEmail
            val mode = SessionManager.getInstance().operationMode
            // The order of the when branches decides the message: a missing or blank email wins
            // over Stand Alone mode.
            pesanOversell = when {
                email.isNullOrBlank() -> "Belum ada sesi tenant — bagian ini butuh data dari server."
                mode == "STAND_ALONE" ->
                    "Mode Stand Alone: tidak ada server, jadi overselling tidak bisa dihitung."
                else -> null
            }
            // The server fetch is attempted only when neither message above applies.
            if (pesanOversell == null) {
                // If switcherAda() returns null or its repository is null, the user gets a "try
                // again" message instead of an error.
                val repo = RepositoryHelper.switcherAda()?.changesRepository
                if (repo == null) {
                    pesanOversell = "Sesi repository belum siap — coba lagi sebentar."
                } else {
                    // Each server call has its own try/catch, so a failed oversell fetch still
                    // lets the push-trace fetch run, and the reverse.
                    try {
                        oversell = repo.getOversell(barisMaks = 500)
                    } catch (e: Exception) {
                        pesanOversell = "Gagal mengambil data server: ${e.message}"
                    }
                    // The push-trace message is cleared before each fetch, so an error from an
                    // earlier run disappears when this fetch succeeds.
                    pesanJejak = null
                    try {
                        jejak = repo.getJejakPush(100)
                    } catch (e: Exception) {
                        pesanJejak = "Gagal mengambil jejak push: ${e.message}"
                    }
                }
            }
            // This is reached even when the server calls failed, because their exceptions are
            // caught inside. Only a ledger failure leaves it false.
            sudahMuat = true
        } catch (e: Exception) {
            // showSnackbar suspends until the snackbar is dismissed, so finally (and memuat =
            // false) runs only after that.
            snackbar.showSnackbar("Gagal menghitung selisih: ${e.message}")
        } finally {
            // This resets in finally, so the button re-enables whether the run succeeded or
            // failed.
            memuat = false
        }
    }

    // With the Unit key, the effect runs muat once when the screen enters composition, not on
    // every recomposition.
    LaunchedEffect(Unit) { muat() }

    Scaffold(
        snackbarHost = { SnackbarHost(snackbar, snackbar = ComposableSingletonsSelisihStokScreen.dangerSnackbar) },
        containerColor = Color.Transparent
    ) { inner ->
        Column(
            modifier = Modifier
                .padding(inner)
                .fillMaxSize()
                .padding(CommonUiDimens.spacingMd),
            verticalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm)
        ) {
            LocalHeaderSection(
                title = "Selisih Stok",
                subtitle = "Stok buku (ledger) vs counter aplikasi · nota yang membuat stok minus",
                onBack = onBack,
                actions = ComposableSingletonsSelisihStokScreen.headerActions
            )

            Text(
                "Buku = jumlah transaksi (ledger). Aplikasi = kolom counter di tabel Stock. " +
                        "Selisih berarti angka stok tidak bisa dijelaskan transaksi.",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall
            )

            // Filter + aksi
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Both the Done and Search IME actions start a recount with the current filter.
                CustomInput(
                    value = kode,
                    onValueChange = { kode = it },
                    label = "Kode barang (opsional)",
                    modifier = Modifier.weight(1f),
                    keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                    keyboardActions = KeyboardActions(
                        onDone = { scope.launch { muat() } },
                        onSearch = { scope.launch { muat() } }
                    )
                )
                Spacer(Modifier.width(CommonUiDimens.spacingSm))
                // The button is disabled while memuat is true, which blocks repeat taps during a
                // run.
                CustomButton(
                    text = "Hitung Ulang",
                    onClick = { scope.launch { muat() } },
                    isLoading = memuat,
                    enabled = !memuat
                )
            }

            LazyColumn(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(6.dp)
            ) {
                // ===== Bagian A — ledger vs cache =====
                item {
                    Text(
                        "Buku vs aplikasi (${selisih.size} barang)",
                        fontWeight = FontWeight.Bold,
                        style = MaterialTheme.typography.titleSmall
                    )
                }
                // The hint appears only when the list is empty. Before the first load finishes it
                // reads "calculating".
                if (selisih.isEmpty()) {
                    item {
                        Text(
                            if (!sudahMuat) "Menghitung…"
                            else "Tidak ada selisih pada perangkat ini. Catatan: barang hasil impor " +
                                    "Salesoft yang riwayatnya tidak lengkap bisa tampil sebagai selisih — " +
                                    "baca angka ledger-nya, jangan langsung dianggap rusak.",
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodySmall
                        )
                    }
                }
                items(selisih) { b ->
                    Card {
                        Row(modifier = Modifier.padding(10.dp), verticalAlignment = Alignment.CenterVertically) {
                            Column(modifier = Modifier.weight(1f)) {
                                Text("${b.namaBarang} (${b.idKantor})", fontWeight = FontWeight.Bold)
                                // A "+" is added only for positive differences, because angka
                                // already keeps the minus sign: 3.0 gives "(selisih +3)" and -2.5
                                // gives "(selisih -2.5)".
                                Text(
                                    "Buku: ${angka(b.jumlahLedger)} · Aplikasi: ${angka(b.stockCache)} " +
                                            "(selisih ${if (b.selisih > 0) "+" else ""}${angka(b.selisih)})",
                                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                                    style = MaterialTheme.typography.bodySmall
                                )
                            }
                            // Negative differences use the error color. Zero and positive ones use
                            // the secondary color.
                            Text(
                                angka(b.selisih),
                                color = if (b.selisih < 0) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.secondary,
                                fontWeight = FontWeight.Bold,
                                maxLines = 1,
                                softWrap = false
                            )
                        }
                    }
                }

                // ===== Bagian B — jejak push dari server =====
                item {
                    Spacer(Modifier.height(CommonUiDimens.spacingSm))
                    Text(
                        "Jejak push server (${jejak.size} terakhir)",
                        fontWeight = FontWeight.Bold,
                        style = MaterialTheme.typography.titleSmall
                    )
                }
                // The !! below is needed because a delegated var like pesanJejak cannot be
                // smart-cast after this check.
                if (pesanJejak != null) {
                    item {
                        Text(pesanJejak!!, color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodySmall)
                    }
                }
                items(jejak) { j ->
                    Text(j.toString(), style = MaterialTheme.typography.bodySmall)
                }

                // ===== Bagian B — overselling dari server =====
                item {
                    Spacer(Modifier.height(CommonUiDimens.spacingSm))
                    Text(
                        "Terjual melebihi stok (${oversell.size}) — dari server",
                        fontWeight = FontWeight.Bold,
                        style = MaterialTheme.typography.titleSmall
                    )
                }
                when {
                    // A message takes priority over the empty-state text. In either case the
                    // items(oversell) call below still renders whatever the list holds.
                    pesanOversell != null -> item {
                        Text(pesanOversell!!, color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodySmall)
                    }
                    oversell.isEmpty() -> item {
                        Text(
                            if (!sudahMuat) "Memuat…"
                            else "Tidak ada penjualan yang membuat stok minus di server.",
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodySmall
                        )
                    }
                }
                // Each row shows the stock before and after the sale. The whole quantity line uses
                // the error color because these sales took stock below zero.
                items(oversell) { o ->
                    Card {
                        Column(Modifier.padding(10.dp)) {
                            Text("${o.namaBarang} (${o.idKantor})", fontWeight = FontWeight.Bold)
                            Text(
                                "Trx ${o.trxId} · ${o.userName ?: "-"} · ${lalu(o.tanggalJual)}",
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                style = MaterialTheme.typography.bodySmall
                            )
                            Text(
                                "Jual ${angka(o.qty)} ${o.satuan} · stok sebelum ${angka(o.stokSebelum)} " +
                                        "→ sesudah ${angka(o.stokSesudah)}",
                                color = MaterialTheme.colorScheme.error,
                                fontWeight = FontWeight.Bold,
                                style = MaterialTheme.typography.bodySmall
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * Turns an epoch-millisecond timestamp into a coarse Indonesian "time ago" label measured against
 * the device clock.
 */
private fun lalu(epochMs: Long): String {
    // Timestamps in the future are clamped to 0, so they read "baru saja" rather than a negative
    // count.
    val selisih = (System.currentTimeMillis() - epochMs).coerceAtLeast(0)
    // Integer division truncates: 119 seconds is 1 minute.
    val menit = selisih / 60_000
    // For example, 90 minutes gives "1 jam lalu", 1439 minutes gives "23 jam lalu" and 3000
    // minutes gives "2 hari lalu".
    return when {
        menit < 1 -> "baru saja"
        menit < 60 -> "$menit mnt lalu"
        menit < 1440 -> "${menit / 60} jam lalu"
        else -> "${menit / 1440} hari lalu"
    }
}

/** Format angka stok: dibulatkan ke 2 desimal, bilangan bulat tanpa desimal (11.0 → "11"). */
private fun angka(v: Double): String {
    // kotlin.math.round rounds ties to the even neighbour. For example, 2.456 becomes 245.6, then
    // 246, then 2.46.
    val bulat = round(v * 100.0) / 100.0
    // The value prints without decimals only when it equals its whole-number truncation: -3.0
    // gives "-3", while 2.46 stays "2.46".
    return if (bulat == bulat.toLong().toDouble()) bulat.toLong().toString() else bulat.toString()
}

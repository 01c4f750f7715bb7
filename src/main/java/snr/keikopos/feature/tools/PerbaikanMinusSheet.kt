/*
 * Shows a bottom sheet that scans the database for negative stock, supplier-debt and
 * customer-receivable values and lists the rows it finds, one tab per JenisMinus kind. The user
 * ticks rows and presses apply once to open a confirmation step, then types the confirmation word
 * and presses again. That second press hands the ticked rows to terapkanKoreksi. The selected row
 * ids in terpilih, the scan result in hasil and the flags memuat, galat, menampilkanKonfirmasi and
 * menerapkan decide what is drawn, and bumping muatUlangKey reruns the scan.
 */
package snr.keikopos.feature.tools

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.maintenance.BarisMinus
import snr.keikopos.db.maintenance.HasilPindaiMinus
import snr.keikopos.db.maintenance.JenisMinus
import snr.keikopos.db.maintenance.barisAmanDicentangSemua
import snr.keikopos.db.maintenance.perluKonfirmasiGanda
import snr.keikopos.db.maintenance.pindaiNilaiMinus
import snr.keikopos.db.maintenance.teksPenjelasanMinus
import snr.keikopos.db.maintenance.teksRingkasMinus
import snr.keikopos.global.BadgeBox
import snr.keikopos.global.CommonResponsiveSheet
import snr.keikopos.global.CommonSurfaceCard
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.CustomButton
import snr.keikopos.global.CustomButtonVariant
import snr.keikopos.global.CustomInput
import snr.keikopos.global.CustomOutlinedButton
import snr.keikopos.global.ModernTab
import snr.keikopos.global.ModernTabItem
import snr.keikopos.global.ToastLevel
import snr.keikopos.global.formatNumber
import snr.keikopos.theme.errorSoft
import snr.keikopos.theme.orangeMaterial
import snr.keikopos.theme.successSoft

@Composable
fun PerbaikanMinusSheet(
    onDismiss: () -> Unit,
    lapor: (String, ToastLevel) -> Unit
) {
    // skipPartiallyExpanded = true makes the sheet open fully expanded, with no half-height
    // resting state.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    val scope = rememberCoroutineScope()

    // Counter used only as the LaunchedEffect key; each increment, done through pemicuPindaiUlang,
    // restarts the scan.
    var muatUlangKey by remember { mutableStateOf(0) }
    // Starts true so the first frame shows the progress row instead of an empty body before the
    // scan effect runs.
    var memuat by remember { mutableStateOf(true) }
    // While non-null this message wins over any scan result in the when below, because that branch
    // is checked before h.
    var galat by remember { mutableStateOf<String?>(null) }
    // Null until a scan succeeds; a later failed scan leaves the previous value here but the error
    // card hides it.
    var hasil by remember { mutableStateOf<HasilPindaiMinus?>(null) }
    /** Baris yang tercentang — id-nya. Default: semua baris "aman dicentang". */
    var terpilih by remember { mutableStateOf<Set<String>>(emptySet()) }
    // Two-step apply: false means the apply button only reveals the confirmation input, true means
    // it launches the correction.
    var menampilkanKonfirmasi by remember { mutableStateOf(false) }
    var kataKunci by remember { mutableStateOf("") }
    // Set through the callback given to terapkanKoreksi; while true it blocks dismissing the sheet
    // and disables both action buttons.
    var menerapkan by remember { mutableStateOf(false) }

    // Remembered so the same requester is attached to the confirmation input and later asked for
    // focus.
    val fokusKonfirmasi = remember { FocusRequester() }
    // Compared exactly with kataKunci; because input is uppercased as it is typed, entering it in
    // lower case still matches.
    val kataKonfirmasi = "RAPIKAN"

    // Runs on first composition and again whenever muatUlangKey changes; a key change cancels a
    // scan still in progress and starts a fresh one.
    LaunchedEffect(muatUlangKey) {
        memuat = true
        galat = null
        try {
            val h = pindaiNilaiMinus(DatabaseHelper.database)
            hasil = h
            // The default selection is rebuilt on every scan, so manual ticks are dropped after a
            // rescan. If a scan returns three rows and two pass barisAmanDicentangSemua, those two
            // ids start ticked.
            terpilih = h.baris.filter { it.barisAmanDicentangSemua() }.map { it.id }.toSet()
        } catch (e: Exception) {
            println("[PerbaikanMinusSheet] pindai gagal: ${e.message}")
            // The exception message is kept for display; hasil is not cleared here.
            galat = "Gagal membaca data: ${e.message}"
        } finally {
            // Runs on both success and failure so the progress row never stays up after the scan
            // ends.
            memuat = false
        }
    }

    // Copied into a plain local so the h != null branch can smart-cast it; a delegated state
    // property cannot be smart-cast.
    val h = hasil
    // Ids in terpilih that are not among the current scan rows are ignored, and the order follows
    // h.baris.
    val terpilihBaris = h?.baris?.filter { it.id in terpilih } ?: emptyList()
    // Sum of the shift amounts of the ticked rows; two rows shifting 5,000 and 12,000 give 17,000,
    // which is shown in the summary and passed to perluKonfirmasiGanda.
    val totalTerpilih = terpilihBaris.sumOf { it.nilaiDigeser }

    // Tab awal: jenis pertama yang punya baris minus.
    var tabAktif by remember(h) {
        mutableStateOf(
            JenisMinus.entries.firstOrNull { j -> h?.baris?.any { it.jenis == j } == true }
                ?: JenisMinus.STOK
        )
    }
    // Rows of the active tab only; both the list and the two bulk-selection buttons work on this
    // subset.
    val barisTab = h?.baris?.filter { it.jenis == tabAktif } ?: emptyList()

    // Dismiss requests are swallowed while a correction is being applied.
    CommonResponsiveSheet(
        onDismiss = { if (!menerapkan) onDismiss() },
        sheetState = sheetState,
        desktopMaxWidth = 0.7f
    ) {
        // The 620 dp cap bounds the sheet body; the LazyColumn below takes leftover space with
        // fill = false, so it grows only as far as its items need.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(max = 620.dp)
                .padding(CommonUiDimens.spacingLg),
            verticalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm)
        ) {
            Text(
                "Perbaiki Nilai Minus",
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.Bold,
                color = MaterialTheme.colorScheme.primary
            )
            Text(
                "Stok, hutang supplier, dan piutang customer yang angkanya negatif dibuat 0 " +
                    "dengan menggeser angka AWAL. Transaksi, nota, dan riwayat pelunasan tidak diubah.",
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )

            // Order matters: loading is checked first, so during a rescan the old result is hidden
            // behind the progress row; an error is checked before results.
            when {
                memuat -> {
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(CommonUiDimens.spacingMd),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        CircularProgressIndicator(Modifier.height(18.dp).width(18.dp))
                        Spacer(Modifier.width(CommonUiDimens.spacingSm))
                        Text("Memindai data…", style = MaterialTheme.typography.bodySmall)
                    }
                }

                galat != null -> {
                    CommonSurfaceCard(Modifier.fillMaxWidth()) {
                        Text(
                            galat!!,
                            style = MaterialTheme.typography.bodySmall,
                            color = errorSoft,
                            modifier = Modifier.padding(CommonUiDimens.spacingMd)
                        )
                    }
                }

                h != null -> {
                    // Ringkasan
                    CommonSurfaceCard(Modifier.fillMaxWidth()) {
                        Column(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(CommonUiDimens.spacingMd),
                            verticalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingXs)
                        ) {
                            // kosong switches between a green "nothing to fix" headline and the
                            // orange summary text.
                            Text(
                                if (h.kosong) "Tidak ada yang perlu diperbaiki" else h.teksRingkasMinus(),
                                style = MaterialTheme.typography.titleSmall,
                                fontWeight = FontWeight.Bold,
                                color = if (h.kosong) successSoft else orangeMaterial
                            )
                            Text(
                                h.teksPenjelasanMinus(),
                                style = MaterialTheme.typography.bodySmall
                            )
                            if (!h.kosong) {
                                // When terpotong is above zero, the number of scanned rows left
                                // out of the preview is appended.
                                Text(
                                    "Tercentang: ${terpilihBaris.size} baris · total digeser " +
                                        "Rp ${formatNumber(totalTerpilih)}" +
                                        if (h.terpotong > 0) " · ${h.terpotong} baris lain tidak ditampilkan" else "",
                                    style = MaterialTheme.typography.bodySmall,
                                    color = MaterialTheme.colorScheme.onSurfaceVariant
                                )
                            }
                        }
                    }

                    // With nothing to fix, only a close button is offered; no tabs, list or apply
                    // controls appear.
                    if (h.kosong) {
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.End
                        ) {
                            CustomOutlinedButton(
                                text = "Tutup",
                                onClick = onDismiss,
                                modifier = Modifier.weight(1f)
                            )
                        }
                    } else {
                        // Tab Stok / Hutang / Piutang dengan jumlah baris per tab.
                        ModernTab(
                            tabs = JenisMinus.entries.map {
                                // The tab key is the enum name and the label is what is shown;
                                // onSelectedChange maps the key back by name and ignores a key
                                // with no match.
                                ModernTabItem(it.name, it.label)
                            },
                            selectedKey = tabAktif.name,
                            onSelectedChange = { kunci ->
                                JenisMinus.entries.firstOrNull { it.name == kunci }?.let { tabAktif = it }
                            },
                            modifier = Modifier.fillMaxWidth(),
                            false,
                            true,
                            countBadges = JenisMinus.entries.associate { it.name to it.barisCount(h) }
                        )

                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            verticalAlignment = Alignment.Top,
                            horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm)
                        ) {
                            // Adds only this tab's rows that pass barisAmanDicentangSemua, as a
                            // union with the existing set, so ticks on other tabs stay. Rows that
                            // fail the check keep whatever state they had and must be ticked by
                            // hand.
                            CustomOutlinedButton(
                                text = "Centang semua",
                                onClick = {
                                    terpilih = terpilih + barisTab
                                        .filter { it.barisAmanDicentangSemua() }
                                        .map { it.id }
                                },
                                modifier = Modifier.weight(1f),
                                compact = true
                            )
                            // Removes only this tab's ids; selections on other tabs are kept.
                            CustomOutlinedButton(
                                text = "Kosongkan",
                                onClick = { terpilih = terpilih - barisTab.map { it.id }.toSet() },
                                modifier = Modifier.weight(1f),
                                compact = true
                            )
                        }

                        LazyColumn(
                            modifier = Modifier
                                .fillMaxWidth()
                                .weight(1f, fill = false),
                            contentPadding = PaddingValues(vertical = CommonUiDimens.spacingXs),
                            verticalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingXs)
                        ) {
                            // An empty tab still gets one item, keyed per kind, so the list shows
                            // a message instead of being blank.
                            if (barisTab.isEmpty()) {
                                item(key = "kosong-${tabAktif.name}") {
                                    Text(
                                        if (tabAktif.barisCount(h) == 0 && h.terpotong == 0)
                                            "Tidak ada ${tabAktif.label.lowercase()} minus — sudah bersih."
                                        else
                                            "Tidak ada ${tabAktif.label.lowercase()} minus di pratinjau — ${h.terpotong} baris lain tidak ditampilkan.",
                                        style = MaterialTheme.typography.bodySmall,
                                        color = MaterialTheme.colorScheme.onSurfaceVariant
                                    )
                                }
                            }
                            // Row ids serve as item keys; LazyColumn throws on duplicate keys, so
                            // ids within one tab must be unique.
                            items(barisTab, key = { it.id }) { baris ->
                                BarisMinusItem(
                                    baris = baris,
                                    tercentang = baris.id in terpilih,
                                    onToggle = {
                                        terpilih = if (baris.id in terpilih) terpilih - baris.id
                                        else terpilih + baris.id
                                    }
                                )
                            }
                        }

                        // Shown only in the second step, after the first press of the apply
                        // button.
                        if (menampilkanKonfirmasi) {
                            HorizontalDivider()
                            // The flag from perluKonfirmasiGanda for the current total turns on
                            // the warning sentence and the error color.
                            val besar = perluKonfirmasiGanda(totalTerpilih)
                            Text(
                                "Tulis \"$kataKonfirmasi\" untuk menggeser angka awal ${terpilihBaris.size} baris senilai " +
                                    "Rp ${formatNumber(totalTerpilih)}." +
                                    if (besar) " Nilai koreksi ini BESAR — pastikan sudah benar." else "",
                                style = MaterialTheme.typography.bodySmall,
                                color = if (besar) errorSoft else MaterialTheme.colorScheme.onSurfaceVariant
                            )
                            CustomInput(
                                value = kataKunci,
                                onValueChange = { kataKunci = it.uppercase() },
                                placeholder = "Kata konfirmasi",
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .focusRequester(fokusKonfirmasi),
                                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
                                keyboardActions = KeyboardActions(onDone = {})
                            )
                            // Fokuskan kolom kata konfirmasi begitu ditampilkan.
                            LaunchedEffect(Unit) {
                                // Keyed on Unit, so this runs each time the confirmation block
                                // enters composition, including after Batal hides it and apply
                                // shows it again.
                                mintaFokusKonfirmasi(fokusKonfirmasi)
                            }
                        }

                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            verticalAlignment = Alignment.Top,
                            horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm)
                        ) {
                            // In the confirmation step this only goes back to the selection step
                            // and clears the typed word; otherwise it closes the sheet.
                            CustomOutlinedButton(
                                text = "Batal",
                                onClick = {
                                    if (menampilkanKonfirmasi) {
                                        menampilkanKonfirmasi = false
                                        kataKunci = ""
                                    } else onDismiss()
                                },
                                enabled = !menerapkan,
                                modifier = Modifier.weight(1f)
                            )
                            CustomButton(
                                text = if (menampilkanKonfirmasi) "Terapkan Sekarang"
                                else "Terapkan (${terpilihBaris.size} baris)",
                                onClick = {
                                    if (!menampilkanKonfirmasi) {
                                        // The first press never applies anything; it only reveals
                                        // the confirmation input.
                                        menampilkanKonfirmasi = true
                                    } else {
                                        // The coroutine runs in the sheet's composition scope and
                                        // is cancelled if the sheet leaves composition.
                                        scope.launch {
                                            // Receives the ticked rows captured in this
                                            // composition, a setter for menerapkan, a reset that
                                            // returns to the selection step, and a trigger that
                                            // increments muatUlangKey so the list is rescanned.
                                            terapkanKoreksi(
                                                terpilihBaris = terpilihBaris,
                                                lapor = lapor,
                                                menerapkan = { menerapkan = it },
                                                reset = {
                                                    menampilkanKonfirmasi = false
                                                    kataKunci = ""
                                                },
                                                pemicuPindaiUlang = { muatUlangKey++ }
                                            )
                                        }
                                    }
                                },
                                modifier = Modifier.weight(1f),
                                isLoading = menerapkan,
                                enabled = terpilihBaris.isNotEmpty() &&
                                    (!menampilkanKonfirmasi || kataKunci == kataKonfirmasi) && !menerapkan,
                                variant = if (menampilkanKonfirmasi) CustomButtonVariant.Danger
                                else CustomButtonVariant.Primary,
                                tooltip = "Geser angka awal baris yang tercentang lalu sebar ke semua perangkat lewat sinkronisasi"
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * Draws one scanned row as a card; tapping the card and tapping the checkbox both call the same
 * onToggle, so either one flips the selection.
 */
@Composable
private fun BarisMinusItem(
    baris: BarisMinus,
    tercentang: Boolean,
    onToggle: () -> Unit
) {
    CommonSurfaceCard(
        modifier = Modifier
            .fillMaxWidth()
            .clickable { onToggle() }
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(CommonUiDimens.spacingSm),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Checkbox(
                checked = tercentang,
                onCheckedChange = { onToggle() }
            )
            Column(Modifier.weight(1f)) {
                Text(
                    buildString {
                        append(baris.kode)
                        if (baris.nama.isNotBlank()) append(" — ").append(baris.nama)
                        if (baris.labelLokasi.isNotBlank()) append(" · ").append(baris.labelLokasi)
                    },
                    style = MaterialTheme.typography.bodyMedium,
                    fontWeight = FontWeight.SemiBold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
                // Shows the shift of the starting value and the resulting change of the current
                // value; the remaining-invoice amount is added for every kind except STOK.
                Text(
                    "Awal: ${formatNumber(baris.awalLama)} → ${formatNumber(baris.awalBaru)} " +
                        "· nilai sekarang ${formatNumber(baris.nilaiSekarang)} → ${formatNumber(baris.saldoTarget)}" +
                        if (baris.jenis == JenisMinus.STOK) "" else " · sisa faktur ${formatNumber(baris.sisaFaktur)}",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
            // These badges only inform; the selection itself is decided by the scan code and the
            // user.
            if (baris.mungkinUangMuka) {
                Spacer(Modifier.width(CommonUiDimens.spacingXs))
                BadgeBox(
                    text = "Mungkin uang muka",
                    backgroundColor = orangeMaterial,
                    keterangan = "Sudah ada pelunasan tetapi tidak ada sisa nota — " +
                        "minus ini bisa jadi uang muka yang sah, jadi tidak dicentang otomatis"
                )
            }
            if (baris.punyaOpname) {
                Spacer(Modifier.width(CommonUiDimens.spacingXs))
                BadgeBox(
                    text = "Sudah diopname",
                    backgroundColor = orangeMaterial,
                    keterangan = "Barang ini punya Stock Opname. Hitung fisik terakhir adalah " +
                        "angka yang sah — selisihnya diselesaikan lewat Stock Opname / lengkapi " +
                        "pembelian yang belum dicatat, bukan dengan menggeser angka awal. Tidak dicentang otomatis."
                )
            }
        }
    }
}

/** Jumlah baris hasil pindai dengan jenis ini. */
private fun JenisMinus.barisCount(h: HasilPindaiMinus): Int = h.baris.count { it.jenis == this }

/*
 * Shows a unit picker in a modal sheet for one item, which becomes a dialog on wide screens, with
 * search, keyboard navigation and single or multi selection. A unit is matched by barcode, name,
 * production code or stock, and the list always shows the filtered result. In single mode a click
 * or Enter passes one unit to onSelect. In multi mode ids collect in a set, and one submit step
 * sends the chosen units to the serah, price or plain callback, then dismisses. All of these paths
 * share the search text, highlight index, focus flags and price texts held in remembered state.
 */
package snr.keikopos.feature.shared

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.mutableStateSetOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.isCtrlPressed
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import kotlinx.coroutines.launch

import snr.keikopos.db.entities.BarangUnitEntity
import snr.keikopos.global.AppViewportState
import snr.keikopos.global.CommonResponsiveSheet
import snr.keikopos.global.CustomButton
import snr.keikopos.global.CustomExposedDropdown
import snr.keikopos.global.CustomInput
import snr.keikopos.global.formatCurrency
import snr.keikopos.global.formatThousandSeparator

@OptIn(ExperimentalMaterial3Api::class, ExperimentalFoundationApi::class)
@Composable
fun UnitListSheet(
    visible: Boolean,
    onDismiss: () -> Unit,
    unitList: List<BarangUnitEntity>,
    onSelect: (BarangUnitEntity) -> Unit,
    onMultiSelect: ((List<BarangUnitEntity>) -> Unit)? = null,
    showHargaInput: Boolean = false,
    onMultiSelectWithHarga: ((List<Pair<BarangUnitEntity, Double>>) -> Unit)? = null,
    multiSelect: Boolean = false,
    barangNama: String = "",
    barangHarga: Double = 0.0,
    flexiblePrice: Boolean = false,
    manualPrice: Boolean = false,
    /** Opsi harga tersimpan. Tampilkan sebagai dropdown bila flexiblePrice aktif dan opsi non-kosong. */
    hargaOptions: List<Pair<String, Double>> = emptyList(),
    lowestHarga: Double = 0.0,
    /** Mode input harga serah per satuan. */
    serahInput: Boolean = false,
    serahSatuan: String = "",
    serahInitial: String = "",
    onMultiSelectWithSerah: ((List<BarangUnitEntity>, hargaSerah: Double) -> Unit)? = null
) {
    // When visible is false nothing below is composed, so all remembered state (search, highlight,
    // ticks, typed prices) is forgotten and its effects are cancelled; the next time the sheet
    // shows, it starts fresh.
    if (!visible) return

    val isWideScreen = AppViewportState.isWideScreenState
    val isKeyboard = AppViewportState.isHardwareKeyboardAvailable
    // skipPartiallyExpanded = true opens the bottom sheet straight to its full height, with no
    // half-open step.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)

    val searchText = remember { mutableStateOf("") }
    // Index into filteredList, not unitList; the key handler and the row highlight both read it,
    // and Enter checks it against filteredList.indices before use.
    val selectedIndex = remember { mutableStateOf(0) }
    val listState = rememberLazyListState()
    val searchFocusRequester = remember { FocusRequester() }
    val listFocusRequester = remember { FocusRequester() }
    val scope = rememberCoroutineScope()

    // Set by the key handler and cleared when the search field gains focus, this flag decides
    // whether arrows and Enter act on the search bar or on the list. It is not read back from real
    // focus.
    val isListFocused = remember { mutableStateOf(false) }
    val noSelectionHint = remember { mutableStateOf(false) }
    val hargaWarning = remember { mutableStateOf(false) }
    // Track sheet-level focus so auto-focus doesn't steal keyboard from child inputs/toggles
    val isSheetFocused = remember { mutableStateOf(false) }

    // Holds unit ids, not positions, so ticks survive changes to the search; every submit path
    // rebuilds the chosen units by filtering unitList, which keeps them in unitList order.
    val selectedIds = remember { mutableStateSetOf<String>() }
    // Starts as the item price without its fraction, e.g. 12500.75 becomes "12500", or empty when
    // the price is 0 or less; a change to barangHarga or lowestHarga resets whatever was typed.
    val hargaInputText = remember(barangHarga, lowestHarga) { mutableStateOf(if (barangHarga > 0) barangHarga.toLong().toString() else "") }
    // Re-keyed on serahInitial, so a new initial value from the caller replaces the typed serah
    // text.
    val serahText = remember(serahInitial) { mutableStateOf(serahInitial) }

    // Opsi harga fleksibel: dari hargaOptions tersimpan; fallback ke harga standar + harga di unit.
    val flexibleOptions = remember(barangHarga, unitList, hargaOptions) {
        // When saved options exist, only they are used (prices of 0 or less dropped). Otherwise
        // the standard price comes first and distinct non-null unit prices follow. Example:
        // barangHarga 10000 with unit prices 10000, 12000, null, 12000 gives a Standard entry for
        // 10000 and one Unit entry for 12000.
        buildList {
            if (hargaOptions.isNotEmpty()) {
                hargaOptions.forEach { (label, h) ->
                    if (h > 0) add(Pair("$label — ${formatThousandSeparator(h)}", h))
                }
            } else {
                val standard = barangHarga
                if (standard > 0) add(Pair("Standard — ${formatThousandSeparator(standard)}", standard))
                unitList.mapNotNull { it.harga }.distinct().forEach { h ->
                    if (h > 0 && h != standard) add(Pair("Unit — ${formatThousandSeparator(h)}", h))
                }
            }
        }
    }

    val query = searchText.value
    // Re-filtered only when unitList or the query changes; any other recomposition returns the
    // same list instance, which the scroll effect below relies on.
    val filteredList = remember(unitList, query) {
        if (query.isBlank()) unitList else {
            val q = query.lowercase()
            // The query is lowercased and matched by substring. Stock also matches on its
            // whole-number digits, so stok 1500.0 is found by "150", and on its formatted text
            // with separators.
            unitList.filter { u ->
                u.barcode?.lowercase()?.contains(q) == true ||
                u.nama?.lowercase()?.contains(q) == true ||
                u.kodeProduksi?.lowercase()?.contains(q) == true ||
                u.stok.toLong().toString().contains(q) ||
                formatThousandSeparator(u.stok).contains(q)
            }
        }
    }

    // Request fokus hanya sekali saat awal dibuka, setelah satu frame selesai dirender
    val hasInitialized = remember { mutableStateOf(false) }
    // LaunchedEffect(Unit) runs once per entry into composition; the flag adds a second guard so
    // the first focus request happens a single time.
    LaunchedEffect(Unit) {
        if (!hasInitialized.value) {
            hasInitialized.value = true
            // withFrameNanos suspends until the next frame, so the search field and its
            // FocusRequester are attached before requestFocus is called.
            androidx.compose.runtime.withFrameNanos { } // Tunggu siklus render selesai sebelum meminta fokus
            // On touch-only devices the search field is not focused, so no soft keyboard pops up
            // when the sheet opens.
            if (isKeyboard) searchFocusRequester.requestFocus()
        }
    }

    // Guard: re-focus for keyboard users who land outside the sheet after clicking.
    // Only refocuses when the sheet itself lost all focus — not when the user is actively
    // using the price dropdown, serah field, or any interactive child element.
    LaunchedEffect(Unit) {
        // The loop lives as long as the sheet is composed and is cancelled with it. Each pass
        // waits 300 ms, so the search field gets focus back within about that time after focus
        // leaves the sheet content.
        while (true) {
            if (isKeyboard && !isSheetFocused.value) {
                androidx.compose.runtime.withFrameNanos { } // ensure frame is ready before focus request
                searchFocusRequester.requestFocus()
            }
            kotlinx.coroutines.delay(300) // check again every 300ms
        }
    }

    // Auto-scroll ke item pertama otomatis setiap kali hasil pencarian berubah
    val prevFilteredList = remember { mutableStateOf(filteredList) }
    LaunchedEffect(filteredList) {
        // filteredList is a new instance only when unitList or query changes, so identity
        // comparison detects a new result. Each different instance that arrives resets the
        // highlight to 0 and scrolls to the top.
        if (filteredList !== prevFilteredList.value) {
            // An empty result keeps the old highlight index, but the instance is still recorded;
            // Enter and Space check the index against the list before using it.
            if (filteredList.isNotEmpty()) {
                selectedIndex.value = 0
                listState.animateScrollToItem(0)
            }
            prevFilteredList.value = filteredList
        }
    }

    // Auto-dismiss hint setelah 2 detik
    LaunchedEffect(noSelectionHint.value) {
        // Keyed on the flag's value, so setting it true while it is already true does not restart
        // the timer; the hint clears two seconds after it first appeared.
        if (noSelectionHint.value) {
            kotlinx.coroutines.delay(2000)
            noSelectionHint.value = false
        }
    }

    // This runs as a preview handler on the content column, before child fields see the key. Only
    // KeyDown is handled, so a key release never acts twice. Returning true consumes the key. In
    // multi-select, Space toggles the highlighted unit once the list has focus; in the search field
    // it types a space.
    val onPreviewKey: (KeyEvent) -> Boolean = { event ->
        if (event.type != KeyEventType.KeyDown) false
        else when (event.key) {
            // The first Down from the search bar only moves focus into the list and keeps the
            // current highlight; later presses advance it, and it stops at the last row.
            Key.DirectionDown -> {
                if (!isListFocused.value) {
                    if (filteredList.isNotEmpty()) { isListFocused.value = true; listFocusRequester.requestFocus() }
                } else {
                    if (selectedIndex.value < filteredList.size - 1) {
                        selectedIndex.value++
                        scope.launch { listState.animateScrollToItem(index = (selectedIndex.value - 1).coerceAtLeast(0)) }
                    }
                }
                true
            }
            Key.DirectionUp -> {
                // Clearing the search gives a new filteredList, and the scroll effect then resets
                // the highlight to 0 and scrolls back to the top.
                if (isListFocused.value && selectedIndex.value == 0) {
                    // Di item pertama → kembali ke search bar dan kosongkan pencarian
                    isListFocused.value = false
                    searchText.value = ""
                    searchFocusRequester.requestFocus()
                } else if (event.isCtrlPressed && isListFocused.value) {
                    // Ctrl+Atas = jump ke search tanpa hapus teks
                    isListFocused.value = false
                    searchFocusRequester.requestFocus()
                } else if (selectedIndex.value > 0) {
                    selectedIndex.value--
                    scope.launch { listState.animateScrollToItem(index = (selectedIndex.value - 1).coerceAtLeast(0)) }
                }
                true
            }
            Key.Enter, Key.NumPadEnter -> {
                if (!isListFocused.value) {
                    // Enter dari search → pindah fokus ke list
                    if (filteredList.isNotEmpty()) {
                        // The index may point past a shorter new result (the scroll effect skips
                        // empty results), so it is pulled back to 0 before the list gains focus.
                        if (selectedIndex.value !in filteredList.indices) selectedIndex.value = 0
                        isListFocused.value = true; listFocusRequester.requestFocus()
                    }
                } else {
                    // Enter di list
                    // Serah input wins over harga input.
                    if (multiSelect) {
                        if (selectedIds.isEmpty()) {
                            // Enter with nothing ticked submits nothing and shows the red hint,
                            // which the effect above hides after two seconds.
                            noSelectionHint.value = true
                        } else if (serahInput && onMultiSelectWithSerah != null) {
                            onMultiSelectWithSerah(
                                unitList.filter { selectedIds.contains(it.id) },
                                serahText.value.replace(",", ".").toDoubleOrNull() ?: 0.0
                            )
                            onDismiss()
                        } else if (showHargaInput && onMultiSelectWithHarga != null) {
                            // An empty or unparsable price field falls back to the item price. The
                            // minimum check allows a 0.005 rounding margin: with lowestHarga 5000,
                            // a price of 4999 is below 4999.995, so the warning shows and the
                            // sheet stays open. A price of 0 skips the check.
                            val harga = hargaInputText.value.toDoubleOrNull() ?: barangHarga
                            if (lowestHarga > 0 && harga > 0 && harga < lowestHarga - 0.005) {
                                hargaWarning.value = true
                            } else {
                                hargaWarning.value = false
                                onMultiSelectWithHarga(
                                    unitList.filter { selectedIds.contains(it.id) }.map { it to harga }
                                )
                                onDismiss()
                            }
                        } else {
                            onMultiSelect?.invoke(unitList.filter { selectedIds.contains(it.id) })
                            onDismiss()
                        }
                    } else {
                        // Single mode hands over the highlighted unit and does not call onDismiss
                        // here; a row click does the same.
                        if (selectedIndex.value in filteredList.indices) onSelect(filteredList[selectedIndex.value])
                    }
                }
                true
            }
            Key.Spacebar -> {
                // Only the multi-select list consumes Space; otherwise false is returned and the
                // key goes on to the child, so the search field still types a space.
                if (multiSelect && isListFocused.value && selectedIndex.value in filteredList.indices) {
                    val id = filteredList[selectedIndex.value].id
                    if (selectedIds.contains(id)) selectedIds.remove(id) else selectedIds.add(id)
                    true
                } else false
            }
            else -> false
        }
    }

    // On a wide screen the content is shown in a desktop dialog, with 0.4f passed as
    // desktopMaxWidth; otherwise it uses the modal bottom sheet state created above.
    CommonResponsiveSheet(
        onDismiss = onDismiss,
        sheetState = sheetState,
        useDesktopDialog = isWideScreen.value,
        desktopMaxWidth = 0.4f
    ) {
        // Track sheet focus so the auto-focus LaunchedEffect above doesn't fire
        // when a checkbox, switch, or text field inside the sheet holds focus.
        val contentModifier = Modifier
            .fillMaxWidth()
            .verticalScroll(rememberScrollState())
            .padding(16.dp)
            .onPreviewKeyEvent(onPreviewKey)
            .onFocusChanged { isSheetFocused.value = it.hasFocus }

        // The preview handler on this column sees keys before the search field, dropdown and list
        // do, so arrows and Enter work wherever focus sits inside the sheet.
        Column(
            modifier = contentModifier,
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // ===== HEADER =====
            Text(
                text = if (multiSelect) "Pilih Unit (Multi)" else "Pilih Unit",
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.titleMedium
            )
            
            if (barangNama.isNotBlank()) {
                Text(
                    text = barangNama,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall
                )
            }

            // The minimum price is shown in the hint only when a price callback exists and
            // lowestHarga is positive, the same case in which the minimum is enforced.
            KeyboardHint(text = if (multiSelect) {
                if (showHargaInput && onMultiSelectWithHarga != null && lowestHarga > 0)
                    "↑↓ navigasi · Spasi centang · Enter tambah · Harga min Rp ${formatThousandSeparator(lowestHarga)}"
                else
                    "↑↓ navigasi · Spasi centang · Enter tambah ke cart"
            } else {
                "↑↓ navigasi · Enter pilih unit"
            })

            // Focusing the search field clears isListFocused, so after a click back into it,
            // arrows and Enter act on the search again.
            CustomInput(
                value = searchText.value,
                onValueChange = { searchText.value = it },
                label = "Cari (barcode / nama / kode produksi)",
                modifier = Modifier.fillMaxWidth(),
                onFocusChanged = { if (it.isFocused) isListFocused.value = false },
                focusRequester = searchFocusRequester,
                helpText = "Cari unit berdasarkan barcode, nama, atau kode produksi"
            )


            // ===== EMPTY =====
            if (filteredList.isEmpty()) {
                Box(modifier = Modifier.fillMaxWidth().height(120.dp), contentAlignment = Alignment.Center) {
                    // The message tells apart an item with no units at all from a search with no
                    // match.
                    Text(if (unitList.isEmpty()) "Barang ini tidak memiliki unit" else "Unit tidak ditemukan", color = MaterialTheme.colorScheme.onSurfaceVariant)
                }
            } else {
                // ===== INDIKATOR TERPILIH & TOGGLE =====
                if (multiSelect) {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // Counts ticked ids against the visible rows; ticks hidden by the current
                        // search still count, so the first number can be larger than the second.
                        Text(
                            text = "${selectedIds.size} / ${filteredList.size} dipilih",
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            fontSize = 12.sp
                        )
                        // Works on the visible rows only: if all of them are ticked it unticks
                        // them, otherwise it ticks them all, and ids outside the search stay as
                        // they are.
                        TextButton(onClick = {
                            if (filteredList.all { it.id in selectedIds }) {
                                filteredList.forEach { selectedIds.remove(it.id) }
                            } else {
                                filteredList.forEach { selectedIds.add(it.id) }
                            }
                        }) {
                            Text(
                                text = if (filteredList.all { it.id in selectedIds }) "Batal Pilih" else "Pilih Semua",
                                fontSize = 12.sp
                            )
                        }
                    }
                }

                // ===== HINT JIKA BELUM ADA YANG DICENTANG =====
                if (noSelectionHint.value) {
                    Text(
                        text = "Centang unit dulu dengan Spasi, lalu Enter untuk tambah ke cart",
                        color = MaterialTheme.colorScheme.error,
                        fontSize = 12.sp
                    )
                }

                // The list is focusable through its own requester, so Down and Enter can move
                // focus there; the keys themselves are handled by the column's preview handler.
                LazyColumn(
                    modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(max = 400.dp)
                        .focusRequester(listFocusRequester)
                        .focusable(),
                    state = listState,
                    verticalArrangement = Arrangement.spacedBy(4.dp)
                ) {
                    itemsIndexed(filteredList) { index, item ->
                        val isHighlighted = index == selectedIndex.value && isListFocused.value
                        val isSelected = selectedIds.contains(item.id)
                        // A stock of zero or less is coloured with the error colour.
                        val stockColor = getStockColor(item.stok)

                        val baseColor = MaterialTheme.colorScheme.tertiaryContainer.copy(alpha = 0.7f)
                        val selectedColor = MaterialTheme.colorScheme.secondary.copy(alpha = 0.25f)

                        Box(
                            modifier = Modifier
                                .fillMaxWidth()
                                .then(
                                    if (isHighlighted)
                                        Modifier.border(
                                            width = 2.dp,
                                            color = MaterialTheme.colorScheme.primary,
                                            shape = MaterialTheme.shapes.medium
                                        )
                                    else Modifier
                                )
                                .background(
                                    color = if (isSelected) selectedColor else baseColor,
                                    shape = MaterialTheme.shapes.medium
                                )
                                .combinedClickable(
                                    interactionSource = null,
                                    indication = null,
                                    onClick = {
                                        if (multiSelect) {
                                            // isSelected comes from this row's composition;
                                            // changing the set recomposes the row with the new
                                            // tick and background.
                                            if (isSelected) selectedIds.remove(item.id) else selectedIds.add(item.id)
                                        } else {
                                            // Single mode passes the clicked unit to onSelect and
                                            // leaves closing the sheet to the caller.
                                            onSelect(item)
                                        }
                                    },
                                    enabled = true
                                )
                                .padding(10.dp)
                        ) {
                            Row(
                                modifier = Modifier.fillMaxWidth(),
                                verticalAlignment = Alignment.CenterVertically,
                                horizontalArrangement = Arrangement.SpaceBetween
                            ) {
                                Column(modifier = Modifier.weight(1f)) {
                                    Row(verticalAlignment = Alignment.CenterVertically) {
                                        val kp = item.kodeProduksi
                                        // Production codes longer than 54 characters are cut to 53
                                        // plus "...", so a 60-character code shows as 56; Text
                                        // still ellipsizes to the row width.
                                        val label = if (!kp.isNullOrBlank()) {
                                            "Kode Produksi : ${if (kp.length > 54) kp.take(53) + "..." else kp}"
                                        } else {
                                            "Produksi : -"
                                        }
                                        Text(
                                            text = label,
                                            maxLines = 1, overflow = TextOverflow.Ellipsis,
                                            fontWeight = FontWeight.Medium, color = MaterialTheme.colorScheme.onSurface, fontSize = 14.sp
                                        )
                                        if (isSelected) {
                                            Spacer(Modifier.width(6.dp))
                                            Icon(Icons.Default.CheckCircle, contentDescription = "Dipilih", tint = MaterialTheme.colorScheme.primary, modifier = Modifier.size(16.dp))
                                        }
                                    }
                                    Text(
                                        text = "Stok : ${formatThousandSeparator(item.stok)}",
                                        maxLines = 1, overflow = TextOverflow.Ellipsis,
                                        color = stockColor, fontSize = 12.sp
                                    )
                                }
                                // A unit without a price is shown as 0.
                                val hargaValue = item.harga ?: 0.0
                                val isUnitHargaDifferent = barangHarga > 0 && kotlin.math.abs(hargaValue - barangHarga) > 0.01
                                val hargaColor = if (isUnitHargaDifferent) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.primary

                                Text(
                                    text = formatCurrency(hargaValue),
                                    color = hargaColor, fontWeight = FontWeight.Bold, fontSize = 13.sp, maxLines = 1
                                )
                            }
                        }
                    }
                }

                // ===== HARGA INPUT (multi-select only, jika ada input harga) =====
                if (multiSelect && showHargaInput && selectedIds.isNotEmpty()) {
                    // The price field appears only in multi mode with showHargaInput and at least
                    // one ticked unit, so an empty selection hides it.
                    Spacer(Modifier.height(8.dp))
                    if (hargaWarning.value) {
                        Text(
                            text = "Harga tidak boleh di bawah harga terendah (Rp ${formatThousandSeparator(lowestHarga)})",
                            color = MaterialTheme.colorScheme.error,
                            fontSize = 12.sp
                        )
                    }
                    // Flexible price → dropdown pilih harga.
                    val showFlexibleDropdown = flexiblePrice && flexibleOptions.isNotEmpty()
                    if (showFlexibleDropdown) {
                        // The typed price, or the item price if it does not parse, is matched to
                        // an option within 0.01; with no match no option label is shown.
                        val currentHarga = hargaInputText.value.toDoubleOrNull() ?: barangHarga
                        val currentLabel = flexibleOptions.firstOrNull {
                            kotlin.math.abs(it.second - currentHarga) < 0.01
                        }?.first ?: ""
                        CustomExposedDropdown(
                            value = currentLabel,
                            label = "Harga Jual / Unit",
                            options = flexibleOptions.map { it.first },
                            onOptionSelected = { selectedLabel ->
                                val picked = flexibleOptions.firstOrNull { it.first == selectedLabel }?.second ?: 0.0
                                hargaInputText.value = if (picked > 0) picked.toLong().toString() else ""
                                hargaWarning.value = false
                            },
                            modifier = Modifier.fillMaxWidth(),
                            helpText = "Pilih harga untuk unit ini (Flexible ON)",
                            onActionDone = {
                                val selectedUnits = unitList.filter { selectedIds.contains(it.id) }
                                if (serahInput && onMultiSelectWithSerah != null) {
                                    // Finishing with the dropdown runs the same submit steps as
                                    // Enter and the add button: serah first, then price with the
                                    // minimum check, then the plain list.
                                    val serahValD = serahText.value.replace(",", ".").toDoubleOrNull() ?: 0.0
                                    onMultiSelectWithSerah(selectedUnits, serahValD)
                                    onDismiss()
                                } else if (showHargaInput && onMultiSelectWithHarga != null) {
                                    val harga = hargaInputText.value.toDoubleOrNull() ?: barangHarga
                                    if (lowestHarga > 0 && harga > 0 && harga < lowestHarga - 0.005) {
                                        hargaWarning.value = true
                                    } else {
                                        hargaWarning.value = false
                                        onMultiSelectWithHarga(selectedUnits.map { it to harga })
                                        onDismiss()
                                    }
                                } else {
                                    onMultiSelect?.invoke(selectedUnits)
                                    onDismiss()
                                }
                            }
                        )
                    } else {
                        // The field keeps digits only, so pasting "12.500" gives "12500" and no
                        // decimal price can be typed.
                        val serahOptions = KeyboardOptions(keyboardType = KeyboardType.Number)
                        CustomInput(
                            value = hargaInputText.value,
                            onValueChange = { v ->
                                hargaInputText.value = v.filter { it.isDigit() }
                                hargaWarning.value = false
                            },
                            label = "Harga Jual / Unit",
                            keyboardOptions = serahOptions,
                            modifier = Modifier.fillMaxWidth(),
                            helpText = "Ubah harga jual sebelum menambah unit ke cart (setting Izinkan Ubah Harga Jual aktif)"
                        )
                    }
                }

                // Serah (nota rekanan) per satuan
                if (multiSelect && serahInput) {
                    Spacer(Modifier.height(8.dp))
                    // Quantity is the sum of the stok of the ticked units, taken from unitList so
                    // ticks hidden by the search are included.
                    val unitDipilih = unitList.filter { selectedIds.contains(it.id) }
                    val totalQty = unitDipilih.sumOf { it.stok }
                    val serahVal = serahText.value.replace(",", ".").toDoubleOrNull() ?: 0.0
                    // A blank serahSatuan shows the word "satuan" in the labels.
                    val satuan = serahSatuan.ifBlank { "satuan" }
                    Text(
                        text = "Total: ${unitDipilih.size} unit • ${formatThousandSeparator(totalQty)} $satuan",
                        fontSize = 13.sp,
                        fontWeight = FontWeight.SemiBold
                    )
                    CustomInput(
                        value = serahText.value,
                        onValueChange = { v -> serahText.value = v.filter { it.isDigit() || it == '.' || it == ',' } },
                        label = "Harga Serah / $satuan",
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                        modifier = Modifier.fillMaxWidth(),
                        helpText = "Harga serah (nilai nota ke rekanan) per $satuan — satu harga untuk semua roll dari kode barang ini"
                    )
                    // The total is shown only when both factors are positive: e.g. two units with
                    // stok 30 and 20.5 and a serah price of 1200 give 50.5 × 1200 = 60600.
                    if (serahVal > 0 && totalQty > 0) {
                        Text(
                            text = "Nilai serah: ${formatCurrency(totalQty * serahVal)}",
                            fontSize = 13.sp,
                            fontWeight = FontWeight.Bold,
                            color = MaterialTheme.colorScheme.primary
                        )
                    }
                }

                // ===== TOMBOL ADD (MULTI-SELECT) =====
                if (multiSelect && selectedIds.isNotEmpty()) {
                    Spacer(Modifier.height(8.dp))
                    // Shown only while something is ticked. In price mode it is disabled while the
                    // minimum-price warning is up; editing or picking a price clears the warning
                    // and enables it again.
                    CustomButton(
                        text = "TAMBAH ${selectedIds.size} UNIT KE CART",
                        onClick = {
                            val selectedUnits = unitList.filter { selectedIds.contains(it.id) }
                            if (serahInput && onMultiSelectWithSerah != null) {
                                val serahVal = serahText.value.replace(",", ".").toDoubleOrNull() ?: 0.0
                                onMultiSelectWithSerah(selectedUnits, serahVal)
                                onDismiss()
                            } else if (showHargaInput && onMultiSelectWithHarga != null) {
                                val harga = hargaInputText.value.toDoubleOrNull() ?: barangHarga
                                if (lowestHarga > 0 && harga > 0 && harga < lowestHarga - 0.005) {
                                    hargaWarning.value = true
                                    // Leaves the click early so the sheet stays open with the
                                    // warning shown and nothing is sent.
                                    return@CustomButton
                                }
                                hargaWarning.value = false
                                onMultiSelectWithHarga(selectedUnits.map { it to harga })
                                onDismiss()
                            } else {
                                onMultiSelect?.invoke(selectedUnits)
                                onDismiss()
                            }
                        },
                        modifier = Modifier.fillMaxWidth(),
                        enabled = !showHargaInput || onMultiSelectWithHarga == null || !hargaWarning.value,
                        contentDescription = "Tambah ${selectedIds.size} unit yang dipilih ke cart"
                    )
                }
            }
        }
    }
}

/** The colour of a unit's stock: the error colour when none is left. */
@Composable
private fun getStockColor(stok: Double): Color =
    if (stok <= 0.0) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onSurfaceVariant

package snr.keikopos.feature.shared

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.unit.dp

import kotlin.ranges.coerceAtLeast
import kotlin.ranges.coerceAtMost
import kotlin.text.isBlank

import snr.keikopos.feature.shared.controller.CariCustomerController
import snr.keikopos.global.LocalHeaderSection
import snr.keikopos.global.isEnterFisik
import snr.keikopos.global.style.isGlassStyle
import snr.keikopos.models.CustomerModel
import snr.keikopos.ui2.components.ErpButton
import snr.keikopos.ui2.components.ErpButtonVariant
import snr.keikopos.ui2.components.ErpPillTone
import snr.keikopos.ui2.components.ErpSearchField
import snr.keikopos.ui2.components.ErpStatusPill
import snr.keikopos.ui2.components.WinUiButton
import snr.keikopos.ui2.theme.erpTabularTextStyle
import snr.keikopos.ui2.theme.rememberErpColors
import snr.keikopos.ui2.theme.rememberWinUiGlassPalette

// Customer lookup screen: header, search row, result list and paging bar.
@Composable
fun CariCustomerViewErp(
    controller: CariCustomerController,
    focusSearch: FocusRequester,
    listState: LazyListState,
    onTutup: () -> Unit,
    onPilihItem: (CustomerModel) -> Unit,
    onTambahCustomer: () -> Unit,
    modifier: Modifier = Modifier
) {
    val colors = rememberErpColors()
    val isGlass = isGlassStyle()
    val winUiPalette = rememberWinUiGlassPalette()
    val customerList = controller.customerList
    val selectedIndex = controller.selectedIndex

    // Keep the selected row visible while moving through the list.
    LaunchedEffect(selectedIndex) {
        // The effect restarts only when selectedIndex changes, not when the list is replaced. The
        // guard skips scrolling when nothing is selected (negative index) or there are no rows.
        if (controller.selectedIndex >= 0 && customerList.isNotEmpty()) {
            listState.animateScrollToItem(controller.selectedIndex)
        }
    }

    Column(
        modifier = modifier
            .fillMaxSize()
            .then(if (isGlass) Modifier else Modifier.background(colors.bgCanvas)),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Box(modifier = Modifier.padding(horizontal = 12.dp, vertical = 4.dp)) {
            LocalHeaderSection(
                "Cari Customer",
                "Pilih Customer untuk transaksi",
                onTutup
            )
        }

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(if (isGlass) winUiPalette.glassPanelBg else colors.bgSurface)
                .padding(horizontal = 12.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            ErpSearchField(
                value = controller.searchInput.text,
                onValueChange = { text: String -> controller.onSearchInputChanged(text) },
                placeholder = "Cari nama atau kode pelanggan...",
                modifier = Modifier
                    .weight(1f)
                    .focusRequester(focusSearch)
                    // Arrow keys move the selection, Enter picks or searches, Escape/Back closes.
                    .onPreviewKeyEvent { keyEvent ->
                        when {
                            // Only KeyDown is handled, so one press acts once and its KeyUp is
                            // ignored. Returning false passes the event on to the text field.
                            keyEvent.type != KeyEventType.KeyDown -> false

                            keyEvent.key == Key.DirectionDown -> {
                                // With no rows the arrow key is not consumed and goes to the field
                                // as usual.
                                if (customerList.isEmpty()) false else {
                                    // Clamped to the last row. With 5 rows, index 4 stays 4, and
                                    // from -1 Down selects row 0.
                                    controller.selectedIndex = (controller.selectedIndex + 1).coerceAtMost(customerList.size - 1)
                                    true
                                }
                            }

                            keyEvent.key == Key.DirectionUp -> {
                                if (customerList.isEmpty()) false else {
                                    // Clamped at 0, so Up from row 0 or from no selection lands on
                                    // the first row.
                                    controller.selectedIndex = (controller.selectedIndex - 1).coerceAtLeast(0)
                                    true
                                }
                            }

                            // Enter runs in three steps. A valid selection is picked. If the shown
                            // results already belong to the typed text, the first row is selected.
                            // Otherwise the search runs now. Enter is always consumed.
                            isEnterFisik(keyEvent) -> {
                                when {
                                    controller.selectedIndex >= 0 && controller.selectedIndex < customerList.size -> {
                                        onPilihItem(customerList[controller.selectedIndex])
                                        true
                                    }

                                    // searchInput.text equal to searchTerm means the list is
                                    // current for what was typed. The first Enter selects row 0
                                    // and a second Enter picks it.
                                    customerList.isNotEmpty() && controller.searchInput.text == controller.searchTerm -> {
                                        controller.selectedIndex = 0
                                        true
                                    }

                                    else -> {
                                        // The typed text differs from the last searched term, or
                                        // there are no rows, so Enter starts the search instead of
                                        // picking a stale row.
                                        controller.pakaiPencarianSekarang()
                                        true
                                    }
                                }
                            }

                            // Escape and Back both close the screen.
                            keyEvent.key == Key.Escape || keyEvent.key == Key.Back -> {
                                onTutup()
                                true
                            }

                            else -> false
                        }
                    },
                onClear = { controller.kosongkanPencarian() }
            )
            // A totalCount of 0 or less shows "Kosong" instead of a count.
            ErpStatusPill(
                label = if (controller.totalCount > 0) "${controller.totalCount} Pelanggan" else "Kosong",
                tone = ErpPillTone.INFO
            )
            ErpButton(
                label = "Pelanggan Baru",
                onClick = onTambahCustomer,
                variant = ErpButtonVariant.PRIMARY,
                icon = Icons.Default.Add,
                compact = true
            )
        }

        Box(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
                .padding(12.dp)
        ) {
            when {
                // The refresh state is checked before the empty and list states, so the spinner
                // replaces both while loading.
                controller.isRefreshing -> {
                    CircularProgressIndicator(
                        modifier = Modifier.align(Alignment.Center),
                        color = colors.accentPrimary,
                        strokeWidth = 2.dp
                    )
                }

                customerList.isEmpty() -> {
                    // The message uses searchTerm, the last searched term, not the current input.
                    // A blank term means the customer list itself is empty.
                    Text(
                        text = if (controller.searchTerm.isBlank()) "Belum ada pelanggan. Tambahkan lewat tombol Pelanggan Baru." else "Tidak ada pelanggan yang cocok dengan \"${controller.searchTerm}\".",
                        modifier = Modifier.align(Alignment.Center),
                        color = colors.textMuted,
                        style = MaterialTheme.typography.bodySmall
                    )
                }

                else -> {
                    Column(
                        modifier = Modifier
                            .fillMaxSize()
                            .clip(RoundedCornerShape(8.dp))
                            .background(if (isGlass) winUiPalette.glassCardBg else colors.bgSurface)
                            .border(
                                1.dp,
                                if (isGlass) winUiPalette.glassBorderSubtle else colors.borderSubtle,
                                RoundedCornerShape(8.dp)
                            ),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        // weight(1f) lets the list take the remaining height, so the paging row
                        // stays at the bottom of the card.
                        LazyColumn(
                            modifier = Modifier.weight(1f),
                            state = listState,
                            contentPadding = PaddingValues(horizontal = 0.dp, vertical = 2.dp)
                        ) {
                            customerList.buildCustomerList(
                                controller = controller,
                                onPilihItem = onPilihItem
                            )
                        }
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .background(if (isGlass) winUiPalette.glassPanelBg else colors.bgElevated)
                                .padding(horizontal = 10.dp, vertical = 6.dp),
                            horizontalArrangement = Arrangement.spacedBy(10.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // Pages start at 1, so Previous is disabled on the first page.
                            WinUiButton(
                                label = "‹ Sebelumnya",
                                onClick = controller::halamanSebelumnya,
                                enabled = controller.currentPage > 1
                            )
                            Text(
                                text = "Halaman ${controller.currentPage} / ${controller.totalPages}",
                                color = colors.textSecondary,
                                style = erpTabularTextStyle(MaterialTheme.typography.labelMedium)
                            )
                            // Next is disabled once currentPage reaches totalPages.
                            WinUiButton(
                                label = "Berikutnya ›",
                                onClick = controller::halamanBerikutnya,
                                enabled = controller.currentPage < controller.totalPages
                            )
                            Spacer(modifier = Modifier.weight(1f))
                            // This counts only the rows on the current page. totalCount in the
                            // pill is the overall total.
                            Text(
                                text = "${customerList.size} baris ditampilkan",
                                color = colors.textMuted,
                                style = erpTabularTextStyle(MaterialTheme.typography.labelSmall)
                            )
                        }
                    }
                }
            }
        }
    }
}

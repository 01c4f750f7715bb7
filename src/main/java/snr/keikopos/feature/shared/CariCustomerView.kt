/*
 * Shows a customer lookup screen in one of two layouts, chosen by
 * CommonUiDimens.isDesktopLayoutActive(). Both layouts read the same state from
 * CariCustomerController: the customer list, selectedIndex, searchInput, searchTerm and the paging
 * fields. Key events on the search field change controller.selectedIndex, apply the search, pick a
 * customer through onPilihItem, or close through onTutup. A LaunchedEffect scrolls listState to
 * the selected row. Rows are drawn by BarisCustomer or BarisCustomerErp through index-based list
 * helpers. The classes at the end wrap the items, controller and callbacks into callables for item
 * content, keys and content types.
 */
package snr.keikopos.feature.shared

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import snr.keikopos.feature.shared.controller.CariCustomerController
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.CustomInput
import snr.keikopos.global.CustomOutlinedButton
import snr.keikopos.global.LocalHeaderSection
import snr.keikopos.models.CustomerModel
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.material3.HorizontalDivider
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import snr.keikopos.global.BadgeBox
import snr.keikopos.global.formatCurrency
import snr.keikopos.global.formatThousandSeparator
import snr.keikopos.shared.point.PointPelanggan
import snr.keikopos.theme.garisTegas
import snr.keikopos.theme.isianTegas
import snr.keikopos.util.DateTimeUtils
import androidx.compose.foundation.border
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.filled.Add
import androidx.compose.ui.draw.clip
import kotlin.ranges.coerceAtLeast
import kotlin.ranges.coerceAtMost
import kotlin.text.isBlank
import snr.keikopos.global.isEnterFisik
import snr.keikopos.global.style.isGlassStyle
import snr.keikopos.ui2.components.ErpButton
import snr.keikopos.ui2.components.ErpButtonVariant
import snr.keikopos.ui2.components.ErpPillTone
import snr.keikopos.ui2.components.ErpSearchField
import snr.keikopos.ui2.components.ErpStatusPill
import snr.keikopos.ui2.components.WinUiButton
import snr.keikopos.ui2.theme.erpTabularTextStyle
import snr.keikopos.ui2.theme.rememberErpColors
import snr.keikopos.ui2.theme.rememberWinUiGlassPalette
import androidx.compose.ui.unit.sp
import snr.keikopos.ui2.components.ErpBadge
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material3.IconButton
import androidx.compose.ui.focus.focusProperties
import androidx.compose.foundation.lazy.LazyItemScope

/**
 * Both layouts get the same parameters, so the controller, focus requester and list state are
 * shared whichever branch runs. The caller creates and owns focusSearch and listState, so the
 * scroll state object lives outside this function.
 */
@Composable
fun CariCustomerView(
    controller: CariCustomerController,
    focusSearch: FocusRequester,
    listState: LazyListState,
    onTutup: () -> Unit,
    onPilihItem: (CustomerModel) -> Unit,
    onTambahCustomer: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The layout check runs again on every recomposition. If its result changes, the other branch
    // is composed, and the effects of the branch that was shown leave composition.
    val isERPLayout = CommonUiDimens.isDesktopLayoutActive()

    if (isERPLayout) {
        CariCustomerViewErp(
            controller = controller,
            focusSearch = focusSearch,
            listState = listState,
            onTutup = onTutup,
            onPilihItem = onPilihItem,
            onTambahCustomer = onTambahCustomer,
            modifier = modifier
        )
        // Returning early keeps the mobile layout below from also composing under the ERP layout.
        return
    }

    // Mobile/Default Layout
    val customerList = controller.customerList

    // The effect is keyed on selectedIndex, so each change of selection starts it again. Compose
    // cancels the earlier coroutine, so only the newest scroll animation runs. For example,
    // pressing Down three times quickly ends with a scroll to index 2.
    LaunchedEffect(controller.selectedIndex) {
        // An index of -1 means no row is selected, and an empty list has nothing to scroll to.
        // Both cases skip the scroll.
        if (controller.selectedIndex >= 0 && customerList.isNotEmpty()) {
            listState.animateScrollToItem(controller.selectedIndex)
        }
    }

    // imePadding adds bottom space for the soft keyboard, so the list and paging bar stay above
    // it.
    Column(
        modifier = modifier
            .fillMaxSize()
            .padding(CommonUiDimens.spacingSm)
            .imePadding()
    ) {

        // The header's close action calls onTutup, the same callback that Escape and Back call in
        // the search field.
        LocalHeaderSection(
            title = "Cari Customer",
            subtitle = "Pilih Customer untuk transaksi",
            onClose = onTutup
        )

        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The field shows controller.searchInput.text, and each edit goes to ubahPencarian.
            // The Enter logic compares that text with controller.searchTerm to tell whether the
            // typed text has been applied yet. The IME Search action goes through
            // cariCustomerOnSearch, whose order of checks differs slightly from the Enter key
            // below.
            CustomInput(
                value = controller.searchInput.text,
                onValueChange = { cariCustomerOnSearchTextChange(controller, it) },
                label = "Pencarian Customer",
                modifier = Modifier
                    .weight(1f)
                    .focusRequester(focusSearch)
                    .onPreviewKeyEvent { keyEvent ->
                        if (keyEvent.type == KeyEventType.KeyDown) {
                            // onPreviewKeyEvent sees the key before the text field does. Returning
                            // true consumes the key, so handled arrows and Enter never reach the
                            // field. Key-up events and unlisted keys return false and pass
                            // through.
                            when (keyEvent.key) {
                                Key.DirectionDown -> {
                                    if (customerList.isNotEmpty()) {
                                        // The index moves down but stops at the last row. With 5
                                        // rows, index 4 stays 4, and -1 becomes 0. An empty list
                                        // returns false, so the key passes through.
                                        controller.selectedIndex = (controller.selectedIndex + 1).coerceAtMost(customerList.size - 1)
                                        true
                                    } else false
                                }
                                Key.DirectionUp -> {
                                    if (customerList.isNotEmpty()) {
                                        // The index moves up but stops at 0. Pressing Up with no
                                        // selection (-1) also lands on the first row.
                                        controller.selectedIndex = (controller.selectedIndex - 1).coerceAtLeast(0)
                                        true
                                    } else false
                                }
                                // There are three cases, in this order: pick the selected row, or
                                // select row 0 when the search is already applied, or apply the
                                // search. Example: type "bud" while searchTerm is still different,
                                // and the first Enter calls pakaiPencarianSekarang. Once the
                                // results show, the next Enter selects row 0, and a third Enter
                                // passes that row to onPilihItem. Every branch returns true, so
                                // Enter never reaches the field.
                                Key.Enter, Key.NumPadEnter -> {
                                    if (controller.selectedIndex in customerList.indices) {
                                        onPilihItem(customerList[controller.selectedIndex])
                                        true
                                    } else if (customerList.isNotEmpty() && controller.searchInput.text == controller.searchTerm) {
                                        // Pencarian sudah diterapkan: pilih item pertama
                                        controller.selectedIndex = 0
                                        true
                                    } else {
                                        // Trigger pencarian jika user tekan enter tanpa panah
                                        controller.pakaiPencarianSekarang()
                                        true
                                    }
                                }
                                // Escape and Back both close the screen through onTutup, and the
                                // event is consumed.
                                Key.Escape, Key.Back -> {
                                    onTutup()
                                    true
                                }
                                else -> false
                            }
                        } else false
                    },
                placeholder = "Cari nama atau kode...",
                keyboardOptions = KeyboardOptions(
                    imeAction = ImeAction.Search
                ),
                keyboardActions = KeyboardActions(
                    onSearch = {
                        cariCustomerOnSearch(controller, customerList, onPilihItem, this)
                    }
                ),
                leadingIcon = {
                    Icon(Icons.Default.Search, contentDescription = null)
                },
                trailingIcon = {
                    cariCustomerTrailingIcons(onTambahCustomer, controller)
                }
            )
        }

        // The spacer separates the search row from the results area.
        Spacer(Modifier.height(CommonUiDimens.spacingMd))

        // weight(1f) gives the results box all the height left under the search row. The list
        // scrolls inside that space and the paging bar stays on screen.
        Box(modifier = Modifier.weight(1f).fillMaxWidth()) {
            // While the controller is refreshing, a spinner replaces both the list and the paging
            // bar. The LazyColumn holding listState is not composed during that time.
            if (controller.isRefreshing) {
                CircularProgressIndicator(modifier = Modifier.align(Alignment.Center))
            } else {
                Column(modifier = Modifier.fillMaxSize()) {
                    // The list takes weight(1f) in the inner column, so the paging row is always
                    // laid out at the bottom, under the rows.
                    LazyColumn(
                        modifier = Modifier.weight(1f),
                        state = listState,
                        contentPadding = PaddingValues(bottom = 8.dp)
                    ) {
                        // The LazyListScope is passed on explicitly, so the helper can add items
                        // to this LazyColumn.
                        cariCustomerList(customerList, controller, onPilihItem, this)
                    }

                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(top = CommonUiDimens.spacingXs),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // Prev is enabled only when currentPage > 1, so page numbers are treated
                        // as starting at 1.
                        CustomOutlinedButton(
                            text = "Prev",
                            onClick = { controller.halamanSebelumnya() },
                            enabled = controller.currentPage > 1,
                            modifier = Modifier.width(100.dp)
                        )
                        // The label shows the controller's currentPage and totalPages as they are.
                        Text(
                            "Page ${controller.currentPage} of ${controller.totalPages}",
                            style = MaterialTheme.typography.labelMedium,
                            color = MaterialTheme.colorScheme.outline
                        )
                        // Next is disabled on the last page. For example, with currentPage 3 and
                        // totalPages 3, 3 < 3 is false.
                        CustomOutlinedButton(
                            text = "Next",
                            onClick = { controller.halamanBerikutnya() },
                            enabled = controller.currentPage < controller.totalPages,
                            modifier = Modifier.width(100.dp)
                        )
                    }
                }
            }
        }
    }
}

// Renders one customer row: its selection background, name, balance, badges,
// address and the divider below it.
@Composable
internal fun BarisCustomer(
    item: CustomerModel,
    isSelected: Boolean,
    onPilih: () -> Unit
) {
    // Only the selected row gets a filled background: primaryContainer passed through isianTegas.
    // Other rows stay transparent, so the screen background shows through.
    val background = if (isSelected) {
        MaterialTheme.colorScheme.primaryContainer.isianTegas()
    } else {
        Color.Transparent
    }

    // background and clickable come before padding, so the highlight and the click area cover the
    // padded space too, not just the text.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(background)
            .clickable(onClick = onPilih)
            .padding(
                horizontal = CommonUiDimens.spacingMd,
                vertical = CommonUiDimens.spacingSm
            ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            // weight(1f) gives the name all the width the balance does not use. A long name is cut
            // with an ellipsis instead of pushing the balance off the row.
            Text(
                text = item.nama,
                modifier = Modifier.weight(1f),
                style = MaterialTheme.typography.bodyMedium,
                fontWeight = FontWeight.Bold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
            // Saldo pelanggan ditampilkan di kanan:
            // merah jika lebih dari nol, selain itu warna primary.
            Text(
                text = (item.saldo ?: 0.0).formatCurrency(),
                style = MaterialTheme.typography.bodyMedium,
                color = if ((item.saldo ?: 0.0) > 0.0) Color.Red else MaterialTheme.colorScheme.primary,
                fontWeight = FontWeight.ExtraBold
            )
        }

        Row(
            modifier = Modifier
                .padding(top = 4.dp)
                .fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(4.dp)
        ) {
            // The customer code badge is shown on every row, with no blank check.
            BadgeBox(item.kode, MaterialTheme.colorScheme.outline)

            // The phone badge appears only for a non-blank value. orEmpty turns the nullable field
            // into a non-null String for BadgeBox.
            if (!item.telepon.isNullOrBlank()) {
                BadgeBox(item.telepon.orEmpty(), MaterialTheme.colorScheme.secondary)
            }

            // A null point is treated as 0.0, so the badge shows only for a positive point
            // balance.
            if ((item.point ?: 0.0) > 0.0) {
                BadgeBox(
                    "Point ${(item.point ?: 0.0).formatThousandSeparator()}",
                    MaterialTheme.colorScheme.tertiary
                )
            }

            // The current time is read while the row composes. The expiry text is worked out again
            // only when the row recomposes, not on a timer.
            val hariIni = DateTimeUtils.getCurrentDateTimeString()
            // keteranganKedaluwarsa returns a label from the expiry value, the current time and
            // nonPoint. A blank result means no expiry badge is shown.
            val keteranganPoint = PointPelanggan.keteranganKedaluwarsa(
                pointExpired = item.pointExpired,
                hariIni = hariIni,
                nonPoint = item.nonPoint
            )
            if (keteranganPoint.isNotBlank()) {
                // pointKedaluwarsa picks the badge color: error when it returns true, tertiary
                // otherwise.
                val kedaluwarsa = PointPelanggan.pointKedaluwarsa(item.pointExpired, hariIni)
                BadgeBox(
                    keteranganPoint,
                    if (kedaluwarsa) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.tertiary
                )
            }

            // A null or blank registration value shows nothing. A longer value is cut to its first
            // ten characters.
            item.registered?.takeIf { it.isNotBlank() }?.let { tglMember ->
                BadgeBox(
                    "Daftar ${tglMember.take(10)}",
                    MaterialTheme.colorScheme.outline
                )
            }

            // Konversi point khusus pelanggan, ditampilkan hanya kalau nilainya ada.
            item.pointKonversi?.let { konversi ->
                BadgeBox(
                    "Konv ${konversi.formatThousandSeparator()}",
                    MaterialTheme.colorScheme.secondary
                )
            }

            // The address takes whatever width is left in the badge row through weight(1f) and is
            // cut to one line with an ellipsis.
            if (!item.alamat.isNullOrBlank()) {
                Text(
                    text = item.alamat.orEmpty(),
                    modifier = Modifier
                        .weight(1f)
                        .padding(start = 4.dp),
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
            }
        }

        // The divider sits inside the padded, clickable column, so it is indented by the
        // horizontal padding and shares the row's highlight.
        HorizontalDivider(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = CommonUiDimens.spacingSm),
            color = MaterialTheme.colorScheme.outlineVariant.garisTegas()
        )
    }
}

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
    // The ERP colors, glass flag and glass palette are read on each composition, and they pick the
    // background colors used below.
    val colors = rememberErpColors()
    val isGlass = isGlassStyle()
    val winUiPalette = rememberWinUiGlassPalette()
    val customerList = controller.customerList
    // selectedIndex is read once here as the effect key. The effect body reads
    // controller.selectedIndex again, so it uses the value current when the coroutine runs.
    val selectedIndex = controller.selectedIndex

    // Keep the selected row visible while moving through the list.
    LaunchedEffect(selectedIndex) {
        // As in the mobile layout, -1 or an empty list skips the scroll.
        if (controller.selectedIndex >= 0 && customerList.isNotEmpty()) {
            listState.animateScrollToItem(controller.selectedIndex)
        }
    }

    // In glass style the column paints no background, so whatever is behind it shows through.
    // Otherwise it fills with bgCanvas.
    Column(
        modifier = modifier
            .fillMaxSize()
            .then(if (isGlass) Modifier else Modifier.background(colors.bgCanvas)),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The header gets its own padding, because this column, unlike the mobile one, has no
        // overall padding.
        Box(modifier = Modifier.padding(horizontal = 12.dp, vertical = 4.dp)) {
            LocalHeaderSection(
                "Cari Customer",
                "Pilih Customer untuk transaksi",
                onTutup
            )
        }

        // The search row gets a panel background: glassPanelBg in glass style, bgSurface
        // otherwise.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(if (isGlass) winUiPalette.glassPanelBg else colors.bgSurface)
                .padding(horizontal = 12.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The clear action of this field calls kosongkanPencarian, the same call as the mobile
            // clear icon.
            ErpSearchField(
                value = controller.searchInput.text,
                onValueChange = { text: String -> cariCustomerErpOnSearchChange(controller, text) },
                placeholder = "Cari nama atau kode pelanggan...",
                modifier = Modifier
                    .weight(1f)
                    .focusRequester(focusSearch)
                    // Arrow keys move the selection, Enter picks or searches, Escape/Back closes.
                    .onPreviewKeyEvent { keyEvent ->
                        when {
                            // Checking the event type first means every later branch handles only
                            // key-down events. Key-up is passed through.
                            keyEvent.type != KeyEventType.KeyDown -> false

                            keyEvent.key == Key.DirectionDown -> {
                                if (customerList.isEmpty()) false else {
                                    // This stops at the last row, as in the mobile layout. From -1
                                    // it moves to 0.
                                    controller.selectedIndex = (controller.selectedIndex + 1).coerceAtMost(customerList.size - 1)
                                    true
                                }
                            }

                            keyEvent.key == Key.DirectionUp -> {
                                if (customerList.isEmpty()) false else {
                                    // This stops at 0. Up with no selection selects the first row.
                                    controller.selectedIndex = (controller.selectedIndex - 1).coerceAtLeast(0)
                                    true
                                }
                            }

                            // Which events count as Enter is decided by isEnterFisik. The three
                            // cases below keep the same order as the mobile layout.
                            isEnterFisik(keyEvent) -> {
                                when {
                                    // This range check does the same as `in customerList.indices`.
                                    // For example, index 5 in a list of 5 rows falls through to
                                    // the next case.
                                    controller.selectedIndex >= 0 && controller.selectedIndex < customerList.size -> {
                                        onPilihItem(customerList[controller.selectedIndex])
                                        true
                                    }

                                    // The typed text equals the applied term, so the search is
                                    // already applied. Enter only highlights row 0; the next Enter
                                    // picks it.
                                    customerList.isNotEmpty() && controller.searchInput.text == controller.searchTerm -> {
                                        controller.selectedIndex = 0
                                        true
                                    }

                                    else -> {
                                        // The typed text has not been applied yet, so Enter
                                        // applies it. This branch also runs when the applied
                                        // search returned no rows.
                                        controller.pakaiPencarianSekarang()
                                        true
                                    }
                                }
                            }

                            // Escape and Back close the screen and are consumed.
                            keyEvent.key == Key.Escape || keyEvent.key == Key.Back -> {
                                onTutup()
                                true
                            }

                            else -> false
                        }
                    },
                onClear = { controller.kosongkanPencarian() }
            )
            // The pill shows controller.totalCount, not the rows on this page. For example, 120
            // gives "120 Pelanggan", while 0 or less shows "Kosong".
            ErpStatusPill(
                text = if (controller.totalCount > 0) "${controller.totalCount} Pelanggan" else "Kosong",
                tone = ErpPillTone.INFO
            )
            // The new-customer button calls onTambahCustomer directly, the same callback as the
            // mobile Add icon.
            ErpButton(
                label = "Pelanggan Baru",
                onClick = onTambahCustomer,
                variant = ErpButtonVariant.PRIMARY,
                leadingIcon = Icons.Default.Add,
                compact = true
            )
        }

        Box(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
                .padding(12.dp)
        ) {
            // The branches are checked in order, so the spinner wins over the empty message while
            // a refresh is running.
            when {
                controller.isRefreshing -> {
                    CircularProgressIndicator(
                        modifier = Modifier.align(Alignment.Center),
                        color = colors.accentPrimary,
                        strokeWidth = 2.dp
                    )
                }

                customerList.isEmpty() -> {
                    // The message depends on searchTerm, the applied term, not the text being
                    // typed. A blank term gets the "no customers yet" text; any other term is
                    // quoted in the no-match text.
                    Text(
                        text = if (controller.searchTerm.isBlank()) "Belum ada pelanggan. Tambahkan lewat tombol Pelanggan Baru." else "Tidak ada pelanggan yang cocok dengan \"${controller.searchTerm}\".",
                        modifier = Modifier.align(Alignment.Center),
                        color = colors.textMuted,
                        style = MaterialTheme.typography.bodySmall
                    )
                }

                else -> {
                    // clip comes before background, so the fill follows the rounded 8 dp corners.
                    // The border is drawn with the same shape.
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
                        LazyColumn(
                            modifier = Modifier.weight(1f),
                            state = listState,
                            contentPadding = PaddingValues(horizontal = 0.dp, vertical = 2.dp)
                        ) {
                            // As on mobile, the scope is passed on explicitly, but rows are drawn
                            // with BarisCustomerErp.
                            cariCustomerErpList(customerList, controller, onPilihItem, this)
                        }
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .background(if (isGlass) winUiPalette.glassPanelBg else colors.bgElevated)
                                .padding(horizontal = 10.dp, vertical = 6.dp),
                            horizontalArrangement = Arrangement.spacedBy(10.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // The method reference calls halamanSebelumnya on the controller
                            // instance read at this composition. It is enabled only above page 1.
                            WinUiButton(
                                text = "‹ Sebelumnya",
                                onClick = controller::halamanSebelumnya,
                                enabled = controller.currentPage > 1
                            )
                            Text(
                                text = "Halaman ${controller.currentPage} / ${controller.totalPages}",
                                color = colors.textSecondary,
                                style = erpTabularTextStyle(MaterialTheme.typography.labelMedium)
                            )
                            // Next is enabled only while currentPage < totalPages.
                            WinUiButton(
                                text = "Berikutnya ›",
                                onClick = controller::halamanBerikutnya,
                                enabled = controller.currentPage < controller.totalPages
                            )
                            // The weighted spacer pushes the row count to the right end of the
                            // paging bar.
                            Spacer(modifier = Modifier.weight(1f))
                            // This counts only the rows on the current page (customerList.size),
                            // while the pill above shows totalCount.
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

// Row for a single customer: name, badges, balance and divider.
@Composable
private fun BarisCustomerErp(
    item: CustomerModel,
    isSelected: Boolean,
    onPilih: () -> Unit
) {
    val colors = rememberErpColors()
    // A null balance becomes 0.0 once here, and both the amount text and its color use that value.
    val saldo = item.saldo ?: 0.0
    Column(modifier = Modifier.fillMaxWidth()) {
        // Selection highlight, clicks and padding are on this Row. The divider below sits outside
        // it, so it is neither highlighted nor clickable.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(if (isSelected) colors.bgSelected else Color.Transparent)
                .clickable(onClick = onPilih)
                .padding(horizontal = 12.dp, vertical = 7.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // weight(1f) lets the name and badge column take the width the balance text does not
            // use.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = item.nama,
                    style = MaterialTheme.typography.bodyMedium.copy(
                        fontSize = 12.5.sp,
                        fontWeight = FontWeight.SemiBold
                    ),
                    color = colors.textPrimary,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
                Row(
                    modifier = Modifier.padding(top = 3.dp),
                    horizontalArrangement = Arrangement.spacedBy(5.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The code badge is always shown. Phone, points, expiry, registration and
                    // conversion badges each appear only under their own check.
                    ErpBadge(text = item.kode, color = colors.textSecondary)
                    if (!item.telepon.isNullOrBlank()) {
                        ErpBadge(text = item.telepon.orEmpty(), color = colors.accentPrimary)
                    }
                    // A null point counts as 0.0, so the badge shows only for a positive balance.
                    if ((item.point ?: 0.0) > 0.0) {
                        ErpBadge(
                            text = "Poin ${formatThousandSeparator(item.point ?: 0.0)}",
                            color = colors.semanticSuccess
                        )
                    }
                    // The current time is taken while the row composes, as in BarisCustomer. The
                    // expiry label changes only when the row recomposes.
                    val now = DateTimeUtils.getCurrentDateTimeString()
                    val expired = PointPelanggan.keteranganKedaluwarsa(
                        item.pointExpired,
                        now,
                        item.nonPoint
                    )
                    // A blank label hides the badge. When pointKedaluwarsa is true it uses
                    // semanticDanger, otherwise semanticWarning.
                    if (expired.isNotBlank()) {
                        val isExpired =
                            PointPelanggan.pointKedaluwarsa(item.pointExpired, now)
                        ErpBadge(
                            text = expired,
                            color = if (isExpired) colors.semanticDanger else colors.semanticWarning
                        )
                    }
                    // A null or blank registration value is skipped. A longer value is cut to its
                    // first ten characters.
                    if (!item.registered.isNullOrBlank()) {
                        ErpBadge(text = "Daftar ${item.registered.orEmpty().take(10)}", color = colors.textMuted)
                    }
                    // Only null is checked here, so a conversion value of zero still shows a
                    // badge, formatted by formatThousandSeparator.
                    if (item.pointKonversi != null) {
                        ErpBadge(
                            text = "Konv ${formatThousandSeparator(item.pointKonversi)}",
                            color = colors.accentPrimary
                        )
                    }
                    // The address fills the rest of the badge row and is cut to one line with an
                    // ellipsis.
                    if (!item.alamat.isNullOrBlank()) {
                        Text(
                            text = item.alamat.orEmpty(),
                            style = MaterialTheme.typography.labelSmall,
                            color = colors.textMuted,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                            modifier = Modifier.weight(1f)
                        )
                    }
                }
            }
            // A positive balance is drawn in semanticDanger. Zero or a negative balance uses
            // textPrimary.
            Text(
                text = formatCurrency(saldo),
                style = erpTabularTextStyle(
                    MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.Bold)
                ),
                color = if (saldo > 0.0) colors.semanticDanger else colors.textPrimary,
                maxLines = 1
            )
        }
        // The full-width 1 dp divider separates this customer from the next row.
        HorizontalDivider(thickness = 1.dp, color = colors.borderSubtle)
    }
}

// ============================================================================
// MODE MENU — search keyboard handling for menu mode
// ============================================================================

// First press applies a pending search, then selects the first row, then picks the selected row.
private fun cariCustomerOnSearch(controller: CariCustomerController, customerList: List<CustomerModel>, onPilihItem: (CustomerModel) -> Unit, scope: KeyboardActionScope) {
    // Text that differs from the applied term means the search has not been applied yet. Only
    // pakaiPencarianSekarang runs, and nothing is selected or picked on this press.
    if (controller.searchInput.text != controller.searchTerm) {
        controller.pakaiPencarianSekarang()
    } else {
        // Row 0 is selected only when nothing is selected (-1). An empty result list leaves the
        // selection at -1.
        if (customerList.isNotEmpty() && controller.selectedIndex == -1) {
            controller.selectedIndex = 0
        } else if (controller.selectedIndex in customerList.indices) {
            // An index outside the list, such as one left from a longer list, does nothing.
            onPilihItem(customerList[controller.selectedIndex])
        }
    }
}

/**
 * Each edit is passed straight to ubahPencarian. When the search is applied is left to the
 * controller and the Enter or Search actions.
 */
private fun cariCustomerOnSearchTextChange(controller: CariCustomerController, newText: String) {
    controller.ubahPencarian(newText)
}

@Composable
private fun cariCustomerTrailingIcons(onTambahCustomer: () -> Unit, controller: CariCustomerController) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        // The buttons cannot take focus, so focus and key handling stay in the search field when
        // the user moves through the screen with the keyboard.
        IconButton(onClick = onTambahCustomer, modifier = Modifier.focusProperties { canFocus = false }) {
            Icon(Icons.Default.Add, contentDescription = null)
        }
        // The clear button appears only while the field has text. It calls kosongkanPencarian.
        if (controller.searchInput.text.isNotEmpty()) {
            IconButton(onClick = controller::kosongkanPencarian, modifier = Modifier.focusProperties { canFocus = false }) {
                Icon(Icons.Default.Clear, contentDescription = null)
            }
        }
    }
}

/**
 * itemsIndexed is called without a key, so rows are tracked by position. isSelected compares the
 * position with controller.selectedIndex, so the highlight follows the index, not a particular
 * customer.
 */
private fun cariCustomerList(customerList: List<CustomerModel>, controller: CariCustomerController, onPilihItem: (CustomerModel) -> Unit, scope: LazyListScope) {
    scope.itemsIndexed(
        items = customerList,
    ) { index, customer ->
        BarisCustomer(
            item = customer,
            isSelected = index == controller.selectedIndex,
            onPilih = { onPilihItem(customer) },
        )
    }
}

// ============================================================================
// MODE ERP
// ============================================================================

private fun cariCustomerErpOnSearchChange(controller: CariCustomerController, it: String) {
    controller.ubahPencarian(it)
}

/**
 * Same as cariCustomerList, but each row is drawn with BarisCustomerErp.
 */
private fun cariCustomerErpList(customerList: List<CustomerModel>, controller: CariCustomerController, onPilihItem: (CustomerModel) -> Unit, scope: LazyListScope) {
    scope.itemsIndexed(
        items = customerList,
    ) { index, customer ->
        BarisCustomerErp(
            item = customer,
            isSelected = index == controller.selectedIndex,
            onPilih = { onPilihItem(customer) },
        )
    }
}

/**
 * Holds the item list, the controller and the pick callback, and draws row `index` with
 * BarisCustomer when invoked. The selection check uses controller.selectedIndex at the time of the
 * call.
 */
class CariCustomerListItem(
    private val items: List<CustomerModel>,
    private val controller: CariCustomerController,
    private val onPilihItem: (CustomerModel) -> Unit
) {
    @Composable
    operator fun invoke(
        itemScope: LazyItemScope,
        index: Int
    ) {
        // index must lie within items, or the list lookup throws.
        val customer = items[index]
        BarisCustomer(
            item = customer,
            isSelected = index == controller.selectedIndex,
            onPilih = { onPilihItem(customer) }
        )
    }
}

/**
 * Turns an index into a key by calling the given key function with the index and the item at that
 * position. Compose lazy lists require these keys to be unique within the list.
 */
class CariCustomerListKey(
    private val key: (Int, CustomerModel) -> Any,
    private val items: List<CustomerModel>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(index, items[index])
    }
}

/**
 * Maps each index to a content type for a lazy list.
 */
class CariCustomerListContentType(
    private val items: List<CustomerModel>
) : (Int) -> Any? {
    // All rows share the default (null) content type.
    override fun invoke(index: Int): Any? {
        @Suppress("UNUSED_VARIABLE") val item = items[index]
        return null
    }
}

/**
 * The ERP version of CariCustomerListItem: it draws row `index` with BarisCustomerErp and the same
 * selection check.
 */
class CariCustomerErpListItem(
    private val items: List<CustomerModel>,
    private val controller: CariCustomerController,
    private val onPilihItem: (CustomerModel) -> Unit
) {
    @Composable
    operator fun invoke(
        itemScope: LazyItemScope,
        index: Int
    ) {
        // index must lie within items, or the list lookup throws.
        val customer = items[index]
        BarisCustomerErp(
            item = customer,
            isSelected = index == controller.selectedIndex,
            onPilih = { onPilihItem(customer) }
        )
    }
}

/**
 * Same as CariCustomerListKey: it calls the key function with the index and its item, and the
 * results must be unique within the list.
 */
class CariCustomerErpListKey(
    private val key: (Int, CustomerModel) -> Any,
    private val items: List<CustomerModel>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(index, items[index])
    }
}

/**
 * The ERP version of CariCustomerListContentType, mapping each index to a content type.
 */
class CariCustomerErpListContentType(
    private val items: List<CustomerModel>
) : (Int) -> Any? {
    // All rows share the default (null) content type.
    override fun invoke(index: Int): Any? {
        @Suppress("UNUSED_VARIABLE") val item = items[index]
        return null
    }
}

/*
 * Shows a searchable list of cost types (BiayaModel) whose data, search text and selection all
 * live in a CariBiayaController, and reports the chosen row through onPilihItem. CariBiayaView
 * picks a layout: desktop layouts go to CariBiayaViewErp, and everything else gets the mobile
 * layout. Both layouts read listData, selectedIndex, searchInput, searchTerm and isRefreshing from
 * the controller. Both send typed text to ubahPencarian, apply the search through
 * pakaiPencarianSekarang and clear it through kosongkanPencarian. The search field's key handler
 * changes selectedIndex, and a LaunchedEffect in each layout then scrolls the caller-owned
 * listState to that row.
 */
package snr.keikopos.feature.shared

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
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
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.ListItemDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import snr.keikopos.feature.shared.controller.CariBiayaController
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.CustomInput
import snr.keikopos.global.LocalHeaderSection
import snr.keikopos.global.isEnterFisik
import snr.keikopos.global.style.isGlassStyle
import snr.keikopos.models.BiayaModel
import snr.keikopos.ui2.components.ErpBadge
import snr.keikopos.ui2.components.ErpPillTone
import snr.keikopos.ui2.components.ErpSearchField
import snr.keikopos.ui2.components.ErpStatusPill
import snr.keikopos.ui2.theme.rememberErpColors
import snr.keikopos.ui2.theme.rememberWinUiGlassPalette

/**
 * Entry point for the cost-type picker. The caller owns focusSearch and listState, so focus
 * requests and scroll position are controlled from outside. The same objects go to whichever
 * layout is active. The composable never closes itself on a pick: it only calls onPilihItem, and
 * closing happens through onTutup.
 */
@Composable
fun CariBiayaView(
    controller: CariBiayaController,
    focusSearch: FocusRequester,
    listState: LazyListState,
    onTutup: () -> Unit,
    onPilihItem: (BiayaModel) -> Unit,
    modifier: Modifier = Modifier
) {
    // Desktop layouts use the ERP variant, and the return keeps the mobile layout below from
    // composing as well.
    if (CommonUiDimens.isDesktopLayoutActive()) {
        // Receives the same controller and listState, so selection and scroll position are shared
        // by whichever layout is active.
        CariBiayaViewErp(
            controller = controller,
            focusSearch = focusSearch,
            listState = listState,
            onTutup = onTutup,
            onPilihItem = onPilihItem,
            modifier = modifier
        )
        return
    }

    // The key handlers, the scroll effect and the rows below all index into this one list read.
    // That is why each index is bounds-checked against listData.size before use.
    val listData = controller.listData
    // Restarts on every selection change, cancelling any scroll still animating. The range check
    // skips -1 (no selection) and indexes left stale after the list shrinks.
    LaunchedEffect(controller.selectedIndex) {
        if (controller.selectedIndex >= 0 && controller.selectedIndex < listData.size) {
            // Scrolls so the selected row becomes the first visible item, as far as the list can
            // scroll, rather than only bringing it into view.
            listState.animateScrollToItem(controller.selectedIndex)
        }
    }

    // imePadding comes after the outer padding, so the list and input move up above the on-screen
    // keyboard instead of being covered by it.
    Column(modifier = modifier.fillMaxSize().padding(CommonUiDimens.spacingSm).imePadding()) {
        LocalHeaderSection(
            title = "Cari Jenis Biaya",
            subtitle = "Pilih jenis biaya operasional",
            onBack = onTutup
        )

        // The field shows searchInput.text and never holds its own text state. Each edit goes to
        // ubahPencarian, and the list only follows the text once the controller applies a search.
        CustomInput(
            value = controller.searchInput.text,
            onValueChange = { controller.ubahPencarian(it) },
            label = "Pencarian Biaya",
            modifier = Modifier
                .fillMaxWidth()
                .focusRequester(focusSearch)
                // Arrow keys move the selection, Enter picks or searches, Escape/Back closes
                .onPreviewKeyEvent { event ->
                    if (event.type == KeyEventType.KeyDown) {
                        // Only KeyDown is handled, so each press acts once. KeyUp falls through as
                        // unconsumed.
                        when (event.key) {
                            // From -1 this selects row 0. The index is clamped to the last row, so
                            // with 5 rows, Down at 4 stays at 4.
                            Key.DirectionDown -> {
                                // With no rows the key is left unconsumed so other handlers can
                                // still use it.
                                if (listData.isNotEmpty()) {
                                    // Example with 3 rows: pressing Down repeatedly from -1 gives
                                    // 0, 1, 2, 2.
                                    controller.selectedIndex = (controller.selectedIndex + 1).coerceAtMost(listData.size - 1)
                                    true
                                } else false
                            }
                            Key.DirectionUp -> {
                                if (listData.isNotEmpty()) {
                                    // From -1 this gives -2, which clamps to 0, so Up also selects
                                    // the first row when nothing is selected.
                                    controller.selectedIndex = (controller.selectedIndex - 1).coerceAtLeast(0)
                                    true
                                } else false
                            }
                            // Enter runs in three stages. A valid selection is picked. If the
                            // results already match the typed text, row 0 is only selected, not
                            // picked. Otherwise the typed text is applied as the search.
                            Key.Enter, Key.NumPadEnter -> {
                                if (controller.selectedIndex >= 0 && controller.selectedIndex < listData.size) {
                                    // The pick goes out through the callback without touching
                                    // selectedIndex or calling onTutup here.
                                    onPilihItem(listData[controller.selectedIndex])
                                    true
                                } else if (listData.isNotEmpty() && controller.searchInput.text == controller.searchTerm) {
                                    controller.selectedIndex = 0
                                    true
                                } else {
                                    // Example: searchTerm is "listrik" and the field now reads
                                    // "air". The text differs, so Enter applies "air" instead of
                                    // picking from the old results. Enter also lands here when the
                                    // list is empty.
                                    controller.pakaiPencarianSekarang()
                                    true
                                }
                            }
                            // Consumed so the key closes this view and is not passed on.
                            Key.Escape, Key.Back -> {
                                onTutup()
                                true
                            }
                            else -> false
                        }
                    } else {
                        false
                    }
                },
            placeholder = "Cari nama atau kode...",
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
            keyboardActions = KeyboardActions(onSearch = {
                if (controller.searchInput.text != controller.searchTerm) {
                    // The soft keyboard's Search action checks in a different order from hardware
                    // Enter: changed text is applied first, even if a row is highlighted. Starting
                    // from an edited query, three presses give apply, then select row 0, then
                    // pick.
                    controller.pakaiPencarianSekarang()
                } else if (listData.isNotEmpty() && controller.selectedIndex == -1) {
                    // Only fires when nothing is selected. If a row is already highlighted, the
                    // next branch picks it instead.
                    controller.selectedIndex = 0
                } else if (controller.selectedIndex >= 0 && controller.selectedIndex < listData.size) {
                    // Reached only when the text matches searchTerm and a row is already selected.
                    onPilihItem(listData[controller.selectedIndex])
                }
            }),
            leadingIcon = {
                Icon(Icons.Default.Search, contentDescription = null)
            },
            trailingIcon = {
                if (controller.searchInput.text.isNotEmpty()) {
                    // The clear button exists only while there is text. Because it cannot take
                    // focus, clicking it leaves keyboard focus, and so the key handler above, on
                    // the input.
                    IconButton(
                        onClick = { controller.kosongkanPencarian() },
                        modifier = Modifier.focusProperties { canFocus = false }
                    ) {
                        // Passing null as the description means screen readers get no label for
                        // this icon.
                        Icon(Icons.Default.Close, null, Modifier.size(16.dp))
                    }
                }
            }
        )

        // Separates the search field from the results area below.
        Spacer(Modifier.height(CommonUiDimens.spacingMd))

        // weight(1f) gives the results area all the height left under the header and search field,
        // so the LazyColumn scrolls inside it.
        Box(modifier = Modifier.weight(1f)) {
            // While refreshing, the list is replaced by the spinner. listState is passed in, so it
            // outlives this swap.
            if (controller.isRefreshing) {
                // The spinner replaces the list entirely, so while refreshing no rows can be
                // clicked.
                CircularProgressIndicator(modifier = Modifier.align(Alignment.Center))
            } else {
                // Only the bottom gets padding, so the last divider is not flush against the edge.
                LazyColumn(
                    state = listState,
                    contentPadding = PaddingValues(bottom = 8.dp)
                ) {
                    // Rows have no stable keys, so identity is by position. This matches
                    // selectedIndex, which is also a plain position.
                    items(count = listData.size) { index ->
                        val item = listData[index]
                        // Clicking a row picks it directly, independent of the keyboard selection.
                        val isSelected = index == controller.selectedIndex
                        // Selection is shown only through the container colour. The row itself
                        // stays clickable whether or not it is selected.
                        ListItem(
                            headlineContent = {
                                Text(
                                    text = item.nama ?: "",
                                    style = MaterialTheme.typography.titleSmall,
                                    fontWeight = FontWeight.Bold,
                                    maxLines = 1,
                                    overflow = TextOverflow.Ellipsis
                                )
                            },
                            supportingContent = {
                                Text(
                                    text = item.kode,
                                    style = MaterialTheme.typography.labelSmall,
                                    color = MaterialTheme.colorScheme.onSurfaceVariant
                                )
                            },
                            colors = ListItemDefaults.colors(
                                containerColor = if (isSelected) {
                                    // The selected row is tinted with the primary colour at 10%
                                    // opacity. Every other row stays transparent.
                                    MaterialTheme.colorScheme.primary.copy(alpha = 0.1f)
                                } else {
                                    Color.Transparent
                                }
                            ),
                            modifier = Modifier.clickable { onPilihItem(item) }
                        )
                        // A divider follows every row, including the last one.
                        HorizontalDivider(thickness = 0.5.dp, color = MaterialTheme.colorScheme.outlineVariant)
                    }
                }
            }
        }
    }
}

/**
 * Desktop variant with the same parameters and the same keyboard rules. It adds glass or solid
 * styling, a row-count pill and an explicit empty-state message, and draws rows with
 * BarisBiayaErp.
 */
@Composable
fun CariBiayaViewErp(
    controller: CariBiayaController,
    focusSearch: FocusRequester,
    listState: LazyListState,
    onTutup: () -> Unit,
    onPilihItem: (BiayaModel) -> Unit,
    modifier: Modifier = Modifier
) {
    // Solid ERP colours are used when glass style is off. The glass palette is used only when
    // isGlass is true.
    val colors = rememberErpColors()
    val isGlass = isGlassStyle()
    val glass = rememberWinUiGlassPalette()
    // Same single read of the list as in the mobile layout. Every index use below is checked
    // against this list's size.
    val listData = controller.listData
    // Same scroll-to-selection rule as the mobile layout. The bounds check skips -1 and stale
    // indexes.
    LaunchedEffect(controller.selectedIndex) {
        if (controller.selectedIndex >= 0 && controller.selectedIndex < listData.size) {
            listState.animateScrollToItem(controller.selectedIndex)
        }
    }
    // The column fills the whole space given to it.
    Column(
        modifier = modifier
            .fillMaxSize()
            .then(if (isGlass) Modifier else Modifier.background(colors.bgCanvas))
    ) {
        // The header is wrapped only to add padding around it.
        Box(modifier = Modifier.padding(horizontal = 12.dp, vertical = 4.dp)) {
            LocalHeaderSection(
                title = "Cari Jenis Biaya",
                subtitle = "Pilih jenis biaya operasional",
                onBack = onTutup
            )
        }
        // Toolbar row holding the search field and the count pill, on the glass panel colour or
        // the solid surface colour.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(if (isGlass) glass.glassPanelBg else colors.bgSurface)
                .padding(horizontal = 12.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Here the focus requester and the clear action are parameters of ErpSearchField, not
            // modifiers and trailing icons as in the mobile layout.
            ErpSearchField(
                value = controller.searchInput.text,
                onValueChange = { controller.ubahPencarian(it) },
                placeholder = "Cari nama atau kode biaya...",
                modifier = Modifier
                    .weight(1f)
                    // Arrow keys move the selection, Enter picks or searches, Escape/Back closes
                    .onPreviewKeyEvent { event ->
                        if (event.type != KeyEventType.KeyDown) {
                            // Key-up and other event types are left unconsumed, so each physical
                            // press acts only once.
                            false
                        } else when (event.key) {
                            Key.DirectionDown -> {
                                // With an empty list, Down returns false so the key can still
                                // reach other handlers.
                                if (listData.isEmpty()) false
                                else {
                                    controller.selectedIndex =
                                        (controller.selectedIndex + 1).coerceAtMost(listData.size - 1)
                                    true
                                }
                            }
                            Key.DirectionUp -> {
                                // Up is clamped at 0, so from -1 (nothing selected) it also
                                // selects the first row.
                                if (listData.isEmpty()) false
                                else {
                                    controller.selectedIndex =
                                        (controller.selectedIndex - 1).coerceAtLeast(0)
                                    true
                                }
                            }
                            else -> when {
                                // Enter is recognised through isEnterFisik instead of matching key
                                // codes. It follows the same three stages as the mobile layout:
                                // pick, select row 0, or apply the search.
                                isEnterFisik(event) -> {
                                    when {
                                        controller.selectedIndex >= 0 &&
                                            controller.selectedIndex < listData.size -> {
                                            // A valid selection always wins, even if the typed
                                            // text has changed since the last search.
                                            onPilihItem(listData[controller.selectedIndex])
                                            true
                                        }
                                        // Row 0 is selected only when the list already matches the
                                        // typed text. Otherwise Enter applies the pending input.
                                        listData.isNotEmpty() &&
                                            controller.searchInput.text == controller.searchTerm -> {
                                            // Nothing is picked here. Row 0 is only highlighted,
                                            // and the next Enter picks it.
                                            controller.selectedIndex = 0
                                            true
                                        }
                                        else -> {
                                            // Also reached when the list is empty, so Enter on an
                                            // empty result set re-applies the current text.
                                            controller.pakaiPencarianSekarang()
                                            true
                                        }
                                    }
                                }
                                // Escape and Back are checked only after Enter. They close through
                                // onTutup and are consumed.
                                event.key == Key.Escape || event.key == Key.Back -> {
                                    onTutup()
                                    true
                                }
                                else -> false
                            }
                        }
                    },
                focusRequester = focusSearch,
                onClear = { controller.kosongkanPencarian() }
            )
            // Counts the rows currently loaded, not a server total. Example: 12 rows give "12
            // Jenis Biaya". While refreshing it still shows the old count.
            ErpStatusPill(
                text = "${listData.size} Jenis Biaya",
                tone = ErpPillTone.INFO
            )
        }
        Box(
            modifier = Modifier
                .weight(1f)
                .padding(12.dp)
        ) {
            // The branch order matters. Refreshing is checked before emptiness, so an empty list
            // that is still loading shows the spinner, not the empty message.
            when {
                controller.isRefreshing -> {
                    CircularProgressIndicator(
                        modifier = Modifier.align(Alignment.Center),
                        color = colors.accentPrimary,
                        strokeWidth = 2.dp
                    )
                }
                // The empty message depends on the applied searchTerm, not the typed text. A blank
                // term means no cost accounts exist, while a non-blank term means no match.
                listData.isEmpty() -> {
                    // Example: with searchTerm "sewa" and no rows, the text reads that no cost
                    // type matches "sewa". With a blank term it reports that no cost accounts
                    // exist.
                    Text(
                        text = if (controller.searchTerm.isBlank()) {
                            "Belum ada akun biaya (CoA kategori 5)."
                        } else {
                            "Tidak ada jenis biaya yang cocok dengan \"${controller.searchTerm}\"."
                        },
                        modifier = Modifier.align(Alignment.Center),
                        color = colors.textMuted,
                        style = MaterialTheme.typography.bodySmall
                    )
                }
                else -> {
                    // The card is clipped, filled and then bordered with the same 8dp shape, so
                    // the background and the list content stay inside the rounded corners.
                    Column(
                        modifier = Modifier
                            .fillMaxSize()
                            .clip(RoundedCornerShape(8.dp))
                            .background(
                                if (isGlass) {
                                    glass.glassCardBg
                                } else {
                                    colors.bgSurface
                                }
                            )
                            .border(
                                1.dp,
                                if (isGlass) {
                                    glass.glassBorderSubtle
                                } else {
                                    colors.borderSubtle
                                },
                                RoundedCornerShape(8.dp)
                            )
                    ) {
                        // The LazyColumn is composed only when rows exist and loading has
                        // finished, so listState has no list attached while the spinner or the
                        // empty message is shown.
                        LazyColumn(
                            modifier = Modifier.fillMaxSize(),
                            state = listState,
                            contentPadding = PaddingValues(vertical = 2.dp)
                        ) {
                            // Rows are addressed by index, which is the same index selectedIndex
                            // uses for highlighting.
                            items(
                                count = listData.size
                            ) { index ->
                                val item = listData[index]
                                // Selection is shown inside the row. A click picks the row
                                // directly, whatever is highlighted by the keyboard.
                                BarisBiayaErp(
                                    item = item,
                                    isSelected = index == controller.selectedIndex,
                                    onClick = { onPilihItem(item) }
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Draws one desktop row: the name takes the remaining width on the left and the code sits in a
 * badge at the end, with a divider underneath.
 */
@Composable
private fun BarisBiayaErp(
    item: BiayaModel,
    isSelected: Boolean,
    onClick: () -> Unit
) {
    // Colours are read here rather than passed in, so each row resolves the same ERP palette
    // itself.
    val colors = rememberErpColors()
    Column(modifier = Modifier.fillMaxWidth()) {
        // The background is set before clickable, so the click ripple draws over the selection
        // colour. Padding comes after clickable, so the padded area is part of the tap target.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(if (isSelected) colors.bgSelected else Color.Transparent)
                .clickable(onClick = onClick)
                .padding(horizontal = 12.dp, vertical = 7.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // weight(1f) lets a long name shrink and end in an ellipsis without pushing the code
            // badge out of the row.
            Text(
                text = item.nama ?: "",
                modifier = Modifier.weight(1f),
                color = colors.textPrimary,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = MaterialTheme.typography.bodyMedium.copy(
                    fontSize = 12.5.sp,
                    fontWeight = FontWeight.SemiBold
                )
            )
            // The code is shown as given, with no null fallback, unlike the name.
            ErpBadge(text = item.kode, color = colors.textSecondary)
        }
        // Each row draws its own 1dp divider, so the last row also ends with a line inside the
        // card.
        HorizontalDivider(thickness = 1.dp, color = colors.borderSubtle)
    }
}

/*
 * Shows a searchable account picker that reports the picked account's code and name through
 * onPilih. The list is controller.saring(allAkun), kept in remember and keyed on the account list
 * and controller.searchQuery. Two layouts share one contract: CariAkunView draws a compact layout
 * and hands off at once to CariAkunViewErp when the desktop layout is active. In both layouts the
 * key handler on the search field, the auto-scroll effect and the row highlight all read
 * controller.sorot against the same filtered list. The caller owns focusCari and listState, so
 * focus and scroll position stay with the caller across recompositions of this view.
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
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import snr.keikopos.db.entities.AkunEntity
import snr.keikopos.feature.shared.controller.CariAkunController
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.CustomInput
import snr.keikopos.global.isEnterFisik
import snr.keikopos.global.LocalHeaderSection
import snr.keikopos.global.style.isGlassStyle
import snr.keikopos.theme.KeikoTheme
import snr.keikopos.theme.teksRedup
import snr.keikopos.ui2.components.ErpBadge
import snr.keikopos.ui2.components.ErpPillTone
import snr.keikopos.ui2.components.ErpSearchField
import snr.keikopos.ui2.components.ErpStatusPill
import snr.keikopos.ui2.theme.erpTabularTextStyle
import snr.keikopos.ui2.theme.rememberErpColors
import snr.keikopos.ui2.theme.rememberWinUiGlassPalette

/**
 * Entry point for the picker. Picking a row only calls onPilih with kodeAkun and nama; nothing
 * here calls onTutup after a pick, so closing the picker after a selection is the caller's job.
 * onTutup is reached only through the header's back action in this compact layout.
 */
@Composable
fun CariAkunView(
    controller: CariAkunController,
    allAkun: List<AkunEntity>,
    focusCari: FocusRequester,
    listState: LazyListState,
    onTutup: () -> Unit,
    onPilih: (kode: String, nama: String) -> Unit,
    modifier: Modifier = Modifier,
) {
    // On desktop layout the whole screen is the ERP variant, and nothing below runs.
    if (CommonUiDimens.isDesktopLayoutActive()) {
        // Every argument is passed through unchanged, including modifier, so the caller's
        // modifier, focus requester and scroll state behave the same in either layout.
        CariAkunViewErp(
            controller = controller,
            allAkun = allAkun,
            focusCari = focusCari,
            listState = listState,
            onTutup = onTutup,
            onPilih = onPilih,
            modifier = modifier
        )
        // Without this return the compact layout would also be composed below the desktop one in
        // the same call.
        return
    }

    // The filtered list is recomputed only when the account list or the query changes. The key
    // handlers and the rows below index this same list, so the highlight index and the row drawn
    // always refer to the same item.
    val filteredAkun = remember(allAkun, controller.searchQuery) {
        // The lambda runs only when one of the two keys changes; a recomposition with equal keys
        // reuses the previous list instead of filtering again.
        controller.saring(allAkun)
    }

    // Keep the highlighted row visible.
    LaunchedEffect(controller.sorot) {
        // coerceIn(0, -1) throws on an empty list, so the scroll only runs when there is a row.
        // This effect restarts only when sorot changes, not when the filter shrinks. A stale sorot
        // of 7 against 3 matches scrolls to index 2.
        if (filteredAkun.isNotEmpty()) {
            // animateScrollToItem suspends while it animates. If sorot changes mid-animation,
            // LaunchedEffect cancels this coroutine and starts a new one, so holding Down chains
            // toward the latest row instead of queueing every step.
            listState.animateScrollToItem(
                controller.sorot.coerceIn(0, filteredAkun.lastIndex),
            )
        }
    }

    Column(
        modifier = modifier
            .fillMaxSize()
            .padding(CommonUiDimens.spacingMd),
        verticalArrangement = Arrangement.Top,
    ) {
        // The subtitle counts filtered matches, not all accounts. While allAkun is still empty it
        // reads "0 akun ditemukan" above the spinner.
        LocalHeaderSection(
            title = "Pilih Kode Akun",
            subtitle = "${filteredAkun.size} akun ditemukan",
            onBack = onTutup,
        )

        Spacer(Modifier.height(CommonUiDimens.spacingSm))

        // Each edit goes to ubahPencarian. The new searchQuery is a remember key above, so the
        // next composition filters again and the count, rows and key handler all see the new list.
        CustomInput(
            value = controller.searchQuery,
            onValueChange = { controller.ubahPencarian(it) },
            placeholder = "Cari kode/nama akun...",
            modifier = Modifier
                .fillMaxWidth()
                .onPreviewKeyEvent { ev ->
                    // Up/Down move the highlight, Enter picks the highlighted account.
                    when {
                        // Only KeyDown acts. KeyUp returns false so one press moves the highlight
                        // once.
                        ev.type != KeyEventType.KeyDown -> false
                        // onPreviewKeyEvent sees the key before the text field does. Returning
                        // true here consumes the arrow, so the caret in the field does not move
                        // while the highlight does.
                        ev.key == Key.DirectionDown -> {
                            // With no matches, arrows fall through to the text field and
                            // sorotTurun is never called with lastIndex -1.
                            if (filteredAkun.isEmpty()) {
                                false
                            } else {
                                // The upper bound passed is the filtered list's last index, for
                                // example 4 when five accounts match, so the bound follows the
                                // current query rather than the full list.
                                controller.sorotTurun(filteredAkun.lastIndex)
                                true
                            }
                        }
                        ev.key == Key.DirectionUp -> {
                            if (filteredAkun.isEmpty()) {
                                false
                            } else {
                                // Unlike the Down branch, no bound is passed here.
                                controller.sorotNaik()
                                true
                            }
                        }
                        // The when branches are tried in order, so this Enter check runs only
                        // after the arrow keys have been ruled out.
                        isEnterFisik(ev) -> {
                            // sorot may point past the filtered list after the query narrows it.
                            // getOrNull then yields null, and Enter falls through instead of
                            // picking a row. In that state no row also shows as highlighted, since
                            // the row check is i == sorot.
                            val item = filteredAkun.getOrNull(controller.sorot)
                            if (item == null) {
                                false
                            } else {
                                // The code and name are read from the filtered list at the
                                // highlighted index, the same pair a mouse click on that row would
                                // send.
                                onPilih(item.kodeAkun, item.nama)
                                true
                            }
                        }
                        else -> false
                    }
                },
            leadingIcon = {
                Icon(Icons.Default.Search, contentDescription = null)
            },
            focusRequester = focusCari,
            helpText = "Cari akun berdasarkan kode atau nama \u2014 \u2191/\u2193 pilih, Enter pakai",
        )

        Spacer(Modifier.height(CommonUiDimens.spacingSm))

        // An empty master list is shown as loading, so this branch must stay first. With no
        // accounts at all, the spinner shows rather than the not-found text.
        when {
            allAkun.isEmpty() -> {
                Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator()
                }
            }

            filteredAkun.isEmpty() -> {
                Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    Text(
                        "Tidak ada akun ditemukan",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
            }

            else -> {
                // This list uses the same listState the LaunchedEffect scrolls, so keyboard moves
                // and manual scrolling act on one position.
                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    state = listState,
                    contentPadding = PaddingValues(bottom = 16.dp),
                    verticalArrangement = Arrangement.spacedBy(2.dp),
                ) {
                    // No item key is given, so rows are identified by position. The index i is the
                    // same index sorot is compared with and the Enter handler reads.
                    itemsIndexed(filteredAkun) { i, akun ->
                        AkunSearchItem(
                            akun = akun,
                            tersorot = i == controller.sorot,
                            onClick = { onPilih(akun.kodeAkun, akun.nama) },
                        )
                    }
                }
            }
        }
    }
}

/**
 * One row of the compact list: code and name stacked on the left, the normal post and a chevron on
 * the right. tersorot switches the background to primaryContainer.
 */
@Composable
private fun AkunSearchItem(
    akun: AkunEntity,
    tersorot: Boolean = false,
    onClick: () -> Unit,
) {
    val shape = RoundedCornerShape(4.dp)

    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick),
        shape = shape,
        color = if (tersorot) {
            MaterialTheme.colorScheme.primaryContainer
        } else {
            // Rows that are not highlighted use the surface color at 70% alpha, so whatever is
            // behind the list shows through slightly.
            MaterialTheme.colorScheme.surface.copy(alpha = 0.7f)
        },
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = CommonUiDimens.spacingSm, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(Modifier.weight(1f)) {
                Text(
                    akun.kodeAkun,
                    color = MaterialTheme.colorScheme.primary,
                    style = MaterialTheme.typography.bodySmall,
                    fontWeight = FontWeight.Bold,
                )
                // Only the name is limited to one line with an ellipsis; a long code can still
                // wrap.
                Text(
                    akun.nama,
                    style = MaterialTheme.typography.bodyMedium,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )
            }
            Spacer(Modifier.width(8.dp))
            Text(
                akun.normalPost,
                color = if (akun.normalPost == "Debet") {
                    MaterialTheme.colorScheme.error
                } else {
                    KeikoTheme.extraColors.success
                },
                style = MaterialTheme.typography.labelSmall,
            )
            // An empty string is passed as the content description of the chevron.
            Icon(
                Icons.Default.ChevronRight,
                "",
                modifier = Modifier.size(16.dp),
                tint = MaterialTheme.colorScheme.onSurfaceVariant.teksRedup(),
            )
        }
    }
}

/**
 * Desktop layout of the same picker with the same parameters and the same callbacks. It adds
 * Escape/Back to close, a count pill next to the search field and a bordered card around the rows,
 * and it takes its colors from the ERP palette or the glass palette depending on the active style.
 */
@Composable
fun CariAkunViewErp(
    controller: CariAkunController,
    allAkun: List<AkunEntity>,
    focusCari: FocusRequester,
    listState: LazyListState,
    onTutup: () -> Unit,
    onPilih: (kode: String, nama: String) -> Unit,
    modifier: Modifier = Modifier,
) {
    val colors = rememberErpColors()
    // isGlass chooses between the glass palette and the ERP colors at each use site below. Both
    // palettes are remembered either way.
    val isGlass = isGlassStyle()
    val glass = rememberWinUiGlassPalette()

    val filteredAkun = remember(allAkun, controller.searchQuery) {
        controller.saring(allAkun)
    }

    // Keep the highlighted row visible.
    LaunchedEffect(controller.sorot) {
        // Same guard as the compact view: coerceIn with an empty range would throw.
        if (filteredAkun.isNotEmpty()) {
            listState.animateScrollToItem(
                controller.sorot.coerceIn(0, filteredAkun.lastIndex),
            )
        }
    }

    Column(
        modifier = modifier
            .fillMaxSize()
            .then(if (isGlass) Modifier else Modifier.background(colors.bgCanvas)),
        verticalArrangement = Arrangement.Top,
    ) {
        Box(modifier = Modifier.padding(horizontal = 12.dp, vertical = 4.dp)) {
            LocalHeaderSection(
                title = "Pilih Kode Akun",
                subtitle = "Cari dan pilih akun untuk baris jurnal",
                onBack = onTutup,
            )
        }

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(if (isGlass) glass.glassPanelBg else colors.bgSurface)
                .padding(horizontal = 12.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // weight(1f) lets the field take the width the status pill leaves over.
            ErpSearchField(
                value = controller.searchQuery,
                onValueChange = { controller.ubahPencarian(it) },
                placeholder = "Cari kode atau nama akun...",
                modifier = Modifier
                    .weight(1f)
                    .onPreviewKeyEvent { ev ->
                        // Up/Down move the highlight, Enter picks, Escape/Back closes.
                        when {
                            ev.type != KeyEventType.KeyDown -> false
                            ev.key == Key.DirectionDown -> {
                                if (filteredAkun.isEmpty()) false
                                else {
                                    // Same bound rule as the compact view: the last index of the
                                    // current filtered list.
                                    controller.sorotTurun(filteredAkun.lastIndex)
                                    true
                                }
                            }
                            ev.key == Key.DirectionUp -> {
                                if (filteredAkun.isEmpty()) false
                                else {
                                    controller.sorotNaik()
                                    true
                                }
                            }
                            isEnterFisik(ev) -> {
                                // Same bounds rule as the compact view: a sorot outside the
                                // filtered list makes Enter a no-op that the field may still
                                // handle.
                                val item = filteredAkun.getOrNull(controller.sorot)
                                if (item == null) false
                                else {
                                    onPilih(item.kodeAkun, item.nama)
                                    true
                                }
                            }
                            // Escape and Back close the picker only in this desktop variant, and
                            // they work even while the query is empty.
                            ev.key == Key.Escape || ev.key == Key.Back -> {
                                // Returning true consumes the key, so the field does not also act
                                // on Escape or Back after the picker is asked to close.
                                onTutup()
                                true
                            }
                            else -> false
                        }
                    },
                focusRequester = focusCari,
                onClear = { controller.ubahPencarian("") },
            )
            // The pill shows the filtered count, so it reads "0 Akun" both while loading and when
            // nothing matches.
            ErpStatusPill(
                text = "${filteredAkun.size} Akun",
                tone = ErpPillTone.INFO,
            )
        }

        // weight(1f) gives this box all the height left under the search row, so the list scrolls
        // inside it instead of pushing the layout.
        Box(
            modifier = Modifier
                .weight(1f)
                .padding(12.dp),
            contentAlignment = Alignment.TopStart,
        ) {
            when {
                // Checked before the filtered list for the same reason as the compact view: an
                // empty source list means loading, not no matches.
                allAkun.isEmpty() -> {
                    CircularProgressIndicator(
                        modifier = Modifier.align(Alignment.Center),
                        color = colors.accentPrimary,
                        strokeWidth = 2.dp,
                    )
                }
                filteredAkun.isEmpty() -> {
                    // The query is echoed back so an empty result shows what was searched for.
                    Text(
                        text = "Tidak ada akun yang cocok dengan \"${controller.searchQuery}\".",
                        modifier = Modifier.align(Alignment.Center),
                        color = colors.textMuted,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
                else -> {
                    // clip, background and border use the same 8dp rounded shape, so the border
                    // follows the clipped corners and rows scrolled to the edge are cut at the
                    // curve.
                    Column(
                        modifier = Modifier
                            .fillMaxSize()
                            .clip(RoundedCornerShape(8.dp))
                            .background(if (isGlass) glass.glassCardBg else colors.bgSurface)
                            .border(
                                1.dp,
                                if (isGlass) glass.glassBorderSubtle else colors.borderSubtle,
                                RoundedCornerShape(8.dp),
                            ),
                    ) {
                        // Same shared listState as in the compact view; the LaunchedEffect above
                        // scrolls this list.
                        LazyColumn(
                            state = listState,
                            modifier = Modifier.fillMaxSize(),
                            contentPadding = PaddingValues(vertical = 2.dp),
                        ) {
                            // As in the compact list, rows are identified by position, so i
                            // matches the sorot index the key handler uses.
                            itemsIndexed(filteredAkun) { i, akun ->
                                BarisAkunErp(
                                    akun = akun,
                                    tersorot = i == controller.sorot,
                                    onClick = { onPilih(akun.kodeAkun, akun.nama) },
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
 * One desktop row: a fixed-width code column, the name taking the remaining width, a badge for the
 * normal post and a chevron, with a divider beneath.
 */
@Composable
private fun BarisAkunErp(
    akun: AkunEntity,
    tersorot: Boolean,
    onClick: () -> Unit,
) {
    val colors = rememberErpColors()
    // Case-insensitive here, so "debet" or "DEBET" also get the danger badge.
    val isDebet = akun.normalPost.equals("Debet", ignoreCase = true)

    Column(modifier = Modifier.fillMaxWidth()) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(if (tersorot) colors.bgSelected else Color.Transparent)
                .clickable(onClick = onClick)
                .padding(horizontal = 12.dp, vertical = 7.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            Text(
                text = akun.kodeAkun,
                modifier = Modifier.width(84.dp),
                color = colors.accentPrimary,
                style = erpTabularTextStyle(
                    MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.SemiBold),
                ),
                maxLines = 1,
            )
            // weight(1f) gives the name whatever width the code, badge and chevron leave, and the
            // ellipsis cuts it there.
            Text(
                text = akun.nama,
                modifier = Modifier.weight(1f),
                color = colors.textPrimary,
                style = MaterialTheme.typography.bodyMedium.copy(fontSize = 12.5.sp),
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )
            Spacer(Modifier.width(6.dp))
            // Any value other than a case-insensitive "Debet" gets the success color, an empty
            // normalPost included.
            ErpBadge(
                text = akun.normalPost,
                color = if (isDebet) colors.semanticDanger else colors.semanticSuccess,
            )
            // Only the width is fixed here; the height comes from the icon's own size.
            Icon(
                imageVector = Icons.Default.ChevronRight,
                contentDescription = null,
                modifier = Modifier.width(16.dp),
                tint = colors.textMuted,
            )
        }
        // Drawn under every row, the last one included.
        HorizontalDivider(thickness = 1.dp, color = colors.borderSubtle)
    }
}

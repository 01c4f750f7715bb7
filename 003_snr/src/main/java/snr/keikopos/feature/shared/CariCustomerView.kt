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
        // Returning here keeps the mobile layout below from also being composed.
        return
    }

    // Mobile/Default Layout
    val customerList = controller.customerList

    // Keyed on selectedIndex, so the list scrolls whenever the keyboard selection changes. A
    // negative index or an empty list is skipped because there is no row to scroll to.
    LaunchedEffect(controller.selectedIndex) {
        if (controller.selectedIndex >= 0 && customerList.isNotEmpty()) {
            listState.animateScrollToItem(controller.selectedIndex)
        }
    }

    // imePadding keeps the search field and the pager above the on-screen keyboard.
    Column(
        modifier = modifier
            .fillMaxSize()
            .padding(CommonUiDimens.spacingSm)
            .imePadding()
    ) {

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
            // Keys are caught in the preview pass, so Up and Down move the selection instead of
            // the text cursor.
            CustomInput(
                value = controller.searchInput.text,
                onValueChange = { searchTextChanged(controller, it) },
                label = "Pencarian Customer",
                modifier = Modifier
                    .weight(1f)
                    .focusRequester(focusSearch)
                    .onPreviewKeyEvent { keyEvent ->
                        if (keyEvent.type == KeyEventType.KeyDown) {
                            // Only KeyDown is acted on. Key-up and repeat-free events return false
                            // so each press moves the selection once.
                            when (keyEvent.key) {
                                Key.DirectionDown -> {
                                    // On an empty list the key is not consumed and falls through
                                    // to the text field.
                                    if (customerList.isNotEmpty()) {
                                        // Clamped to the last row, so with 5 rows Down at index 4
                                        // stays 4. From -1 it moves to 0, which selects the first
                                        // row.
                                        controller.selectedIndex = (controller.selectedIndex + 1).coerceAtMost(customerList.size - 1)
                                        true
                                    } else false
                                }
                                Key.DirectionUp -> {
                                    if (customerList.isNotEmpty()) {
                                        // Clamped at 0, so Up never returns the selection to a
                                        // negative index.
                                        controller.selectedIndex = (controller.selectedIndex - 1).coerceAtLeast(0)
                                        true
                                    } else false
                                }
                                Key.Enter, Key.NumPadEnter -> {
                                    // Enter handles three cases and always consumes the key. A
                                    // valid selection is picked. If the typed text already matches
                                    // the applied search, the first Enter only highlights row 0
                                    // and a second Enter picks it. Otherwise the typed text is
                                    // applied as the search.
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
                                // Consuming Escape and Back stops the text field from also
                                // handling them after the view closes.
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
                        searchKeyboardAction(controller, customerList, onPilihItem, this)
                    }
                ),
                leadingIcon = {
                    Icon(Icons.Default.Search, contentDescription = null)
                },
                trailingIcon = {
                    tambacustomerContent(onTambahCustomer, controller)
                }
            )
        }

        Spacer(Modifier.height(CommonUiDimens.spacingMd))

        Box(modifier = Modifier.weight(1f).fillMaxWidth()) {
            // While refreshing, the list and pager are hidden and only the spinner shows.
            if (controller.isRefreshing) {
                CircularProgressIndicator(modifier = Modifier.align(Alignment.Center))
            } else {
                Column(modifier = Modifier.fillMaxSize()) {
                    // The weight lets the list take the remaining height so the pager row stays
                    // pinned at the bottom.
                    LazyColumn(
                        modifier = Modifier.weight(1f),
                        state = listState,
                        contentPadding = PaddingValues(bottom = 8.dp)
                    ) {
                        customerListContent(customerList, controller, onPilihItem, this)
                    }

                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(top = CommonUiDimens.spacingXs),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // Pages are 1-based, so Prev is disabled on page 1.
                        CustomOutlinedButton(
                            text = "Prev",
                            onClick = { controller.halamanSebelumnya() },
                            enabled = controller.currentPage > 1,
                            modifier = Modifier.width(100.dp)
                        )
                        Text(
                            "Page ${controller.currentPage} of ${controller.totalPages}",
                            style = MaterialTheme.typography.labelMedium,
                            color = MaterialTheme.colorScheme.outline
                        )
                        // Next is disabled on the last page, for example at page 3 of 3.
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

package snr.sollero.feature.master.ui2

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.util.Locale
import snr.sollero.feature.master.controller.LokasiController
import snr.sollero.global.formatNumber
import snr.sollero.ui2.components.ErpStatusPill
import snr.sollero.ui2.components.ErpPillTone
import snr.sollero.ui2.components.WinUiCard
import snr.sollero.ui2.theme.ErpColorPalette

@Composable
private fun LokasiSectionCard(
    title: String,
    modifier: Modifier = Modifier,
    trailing: @Composable (() -> Unit)? = null,
    content: @Composable ColumnScope.() -> Unit
) {
    // Uppercasing with Locale.ROOT keeps card titles the same on every device locale, so a Turkish
    // locale cannot turn "i" into a dotted capital.
    WinUiCard(
        modifier = modifier,
        title = title.uppercase(Locale.ROOT),
        trailingHeader = trailing,
        content = content
    )
}

private fun isMobileFormShown(showMobileForm: MutableState<Boolean>) = showMobileForm.value
private fun setMobileFormShown(showMobileForm: MutableState<Boolean>, visible: Boolean) {
    showMobileForm.value = visible
}

/**
 * The search text is stored before the list is refreshed, so the refresh runs after the new query
 * is set.
 */
private fun onSearchLokasiChanged(controller: LokasiController, value: String) {
    controller.setSearchLokasiText(value)
    controller.refreshFilteredList()
}

@Composable
private fun LokasiTabLabel(
    label: String,
    indicator: String,
    isSelected: Boolean,
    colors: ErpColorPalette
) {
    Box(
        Modifier.padding(horizontal = 10.dp),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = label + indicator,
            style = MaterialTheme.typography.labelSmall.copy(
                fontWeight = if (isSelected) FontWeight.SemiBold else FontWeight.Medium,
                fontSize = 11.sp
            ),
            color = if (isSelected) colors.accentPrimary else colors.textSecondary
        )
    }
}

private fun onToggleDeletedChanged(controller: LokasiController, value: Boolean) {
    controller.toggleTampilTerhapus(value)
}

private fun onAddLokasi(
    controller: LokasiController,
    focusKode: FocusRequester,
    showMobileForm: MutableState<Boolean>
) {
    // The form is reset before it is shown and before the code field takes focus, so the user
    // starts typing into the reset form.
    controller.resetForm()
    setMobileFormShown(showMobileForm, true)
    focusKode.requestFocus()
}

private fun onSearchLokasiChangedCompact(controller: LokasiController, value: String) {
    controller.setSearchLokasiText(value)
    controller.refreshFilteredList()
}

private fun onAddLokasiCompact(
    controller: LokasiController,
    focusKode: FocusRequester,
    showMobileForm: MutableState<Boolean>
) {
    controller.resetForm()
    setMobileFormShown(showMobileForm, true)
    focusKode.requestFocus()
}

private fun onCancelForm(
    controller: LokasiController,
    showMobileForm: MutableState<Boolean>
) {
    // Hiding the form comes before the reset. Cancelling always leaves the form both closed and
    // reset.
    setMobileFormShown(showMobileForm, false)
    controller.resetForm()
}

@Composable
private fun RowScope.LokasiSummaryRow(
    controller: LokasiController,
    colors: ErpColorPalette
) {
    // The summary appears only while editing an existing entry. Otherwise this row adds nothing.
    if (controller.isEdit()) {
        val stok = controller.totalStok(controller.lokasiItem)
        val itemCount = controller.totalItem(controller.lokasiItem)
        Row(
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = "$itemCount SKU",
                style = MaterialTheme.typography.labelSmall.copy(fontWeight = FontWeight.SemiBold),
                color = colors.textSecondary
            )
            ErpStatusPill(
                label = "${stok.formatNumber()} Qty",
                tone = if (stok > 0) ErpPillTone.SUCCESS else ErpPillTone.NEUTRAL
            )
        }
    }
}

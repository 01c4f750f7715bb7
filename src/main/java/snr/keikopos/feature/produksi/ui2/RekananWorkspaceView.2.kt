/*
 * Helpers for the RekananModel workspace screen, holding the mobile-form visibility and the sort
 * key and direction in MutableState passed in by the caller. Thin read and write wrappers touch
 * that state, and click handlers change it in a fixed order. Small composables and formatters
 * render sort labels, a process badge, and a dash for any blank field.
 */
package snr.keikopos.feature.produksi.ui2

import androidx.compose.foundation.layout.Box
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
import snr.keikopos.models.RekananModel
import snr.keikopos.ui2.components.WinUiInfoBadge
import snr.keikopos.ui2.theme.ErpColorPalette

/**
 * RowText is a bare Int that becomes sp only at the point of use, so changing it rescales the
 * label text.
 */
private object RekananLeftTokens {
    const val RowText = 11
    val IndicatorHPad = 10.dp
}

private fun readShowMobileForm(showMobileForm: MutableState<Boolean>): Boolean = showMobileForm.value
private fun writeShowMobileForm(showMobileForm: MutableState<Boolean>, value: Boolean) { showMobileForm.value = value }
private fun readUrutKey(urutKey: MutableState<String>): String = urutKey.value
private fun writeUrutKey(urutKey: MutableState<String>, value: String) { urutKey.value = value }
private fun readUrutNaik(urutNaik: MutableState<Boolean>): Boolean = urutNaik.value
private fun writeUrutNaik(urutNaik: MutableState<Boolean>, value: Boolean) { urutNaik.value = value }

// Same key flips the direction; a new key sorts ascending.
private fun onUrutClick(key: String, urutKey: MutableState<String>, urutNaik: MutableState<Boolean>) {
    // With key "nama" ascending, clicking "nama" makes it descending; clicking "telepon"
    // afterwards sets key "telepon" and resets to ascending.
    if (readUrutKey(urutKey) == key) writeUrutNaik(urutNaik, !readUrutNaik(urutNaik))
    else { writeUrutKey(urutKey, key); writeUrutNaik(urutNaik, true) }
}

@Composable
private fun RekananIndicatorLabel(label: String, indicator: String, isSelected: Boolean, colors: ErpColorPalette) {
    Box(modifier = Modifier.padding(horizontal = RekananLeftTokens.IndicatorHPad), contentAlignment = Alignment.Center) {
        // The indicator is joined with no separator, so any spacing or arrow glyph must come from
        // the caller's string.
        val displayText = "$label$indicator"
        // Selection changes both weight (SemiBold versus Medium) and color (accent versus
        // secondary).
        val indicatorStyle = MaterialTheme.typography.labelSmall.copy(fontSize = RekananLeftTokens.RowText.sp, fontWeight = if (isSelected) FontWeight.SemiBold else FontWeight.Medium)
        Text(
            text = displayText,
            color = if (isSelected) colors.accentPrimary else colors.textSecondary,
            style = indicatorStyle
        )
    }
}

/**
 * The form is reset before it is shown, so it never appears with stale values; focus is requested
 * last.
 */
private fun onResetAndFocus(resetForm: () -> Unit, focusNama: FocusRequester, showMobileForm: MutableState<Boolean>) { resetForm(); writeShowMobileForm(showMobileForm, true); focusNama.requestFocus() }
/**
 * The form is hidden first, then reset.
 */
private fun onCancelForm(resetForm: () -> Unit, showMobileForm: MutableState<Boolean>) { writeShowMobileForm(showMobileForm, false); resetForm() }

@Composable
private fun RowScope.RekananProcessBadge(rekananItem: RekananModel, colors: ErpColorPalette) {
    // A null or blank process returns early and draws nothing; the RowScope receiver means this
    // only runs inside a Row.
    val process = rekananItem.jenisProses?.takeIf { it.isNotBlank() } ?: return
    WinUiInfoBadge(text = process, backgroundColor = colors.accentPrimary)
}

private fun namaOf(it: RekananModel): String = it.nama

/**
 * Whitespace-only text counts as missing, so "  " shows as "-"; the next three helpers follow the
 * same rule.
 */
private fun jenisProsesOrDash(it: RekananModel): String = it.jenisProses?.takeIf { t -> t.isNotBlank() } ?: "-"

private fun kontakOrDash(it: RekananModel): String = it.kontak?.takeIf { t -> t.isNotBlank() } ?: "-"

private fun teleponOrDash(it: RekananModel): String = it.telepon?.takeIf { t -> t.isNotBlank() } ?: "-"

private fun npwpOrDash(it: RekananModel): String = it.npwp?.takeIf { t -> t.isNotBlank() } ?: "-"

private fun alamatOrDash(it: RekananModel): String = it.alamat?.takeIf { t -> t.isNotBlank() } ?: "-"

/**
 * A blank id such as "" or " " falls back to nama, which yields a non-empty string only if nama is
 * non-empty.
 */
private fun idOrNama(it: RekananModel): String = it.id.ifBlank { it.nama }

private fun onRekananSelected(onRekananChange: (RekananModel) -> Unit, onEditChange: (Boolean) -> Unit, showMobileForm: MutableState<Boolean>, item: RekananModel) {
    // The item is passed on, edit mode is turned on, and then the form is shown.
    onRekananChange(item)
    onEditChange(true)
    writeShowMobileForm(showMobileForm, true)
}

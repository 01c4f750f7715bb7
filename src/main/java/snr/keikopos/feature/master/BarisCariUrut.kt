/*
 * Stateless: the caller owns the sort key and direction, and this only reports changes through the
 * two callbacks and passes the search field the modifier it should use.
 */
package snr.keikopos.feature.master

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDownward
import androidx.compose.material.icons.filled.ArrowUpward
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.CustomIconButton

/**
 * The search field of a list with its sort keys (a chip each) and direction; on a wide screen in
 * one row, else the chips under the field.
 */
@Composable
fun BarisCariUrut(
    isWideScreen: Boolean,
    daftarUrut: List<Pair<String, String>>,
    urutKey: String,
    onUrutKeyChange: (String) -> Unit,
    urutNaik: Boolean,
    onUrutNaikChange: (Boolean) -> Unit,
    pencarian: @Composable (Modifier) -> Unit,
) {
    // The chips and direction button are built once so both layouts emit the same controls, each
    // time inside a Row.
    val urut = @Composable {
        // A chip is selected when its key equals urutKey; clicking reports that key even when it
        // is already selected.
        daftarUrut.forEach { (key, label) -> FilterChip(urutKey == key, { onUrutKeyChange(key) }, { Text(label) }) }
        // A click reports the opposite of urutNaik, so true (up arrow) becomes false.
        CustomIconButton(if (urutNaik) Icons.Default.ArrowUpward else Icons.Default.ArrowDownward, { onUrutNaikChange(!urutNaik) },
            contentDescription = if (urutNaik) "Urut naik" else "Urut turun")
    }
    if (isWideScreen) Row(Modifier.fillMaxWidth(), Arrangement.spacedBy(CommonUiDimens.spacingSm), Alignment.CenterVertically) {
        // weight(1f) gives the search field the width left after the chips and button.
        pencarian(Modifier.weight(1f)); urut()
    } else Column(Modifier.fillMaxWidth()) {
        pencarian(Modifier.fillMaxWidth())
        Row(horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm), verticalAlignment = Alignment.CenterVertically) { urut() }
    }
}

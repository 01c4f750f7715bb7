/*
 * Shows a fixed Indonesian note in small body text asking for a transfer of the exact amount plus
 * three unique digits, and saying the deposit needs admin approval.
 */
package snr.keikopos.feature.ppob

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import snr.keikopos.global.CommonUiDimens

@Composable
internal fun DepositPpobNote() {
  // The text is a literal, so it does not change with the app's language.
  Text(
    "Transfer TEPAT sejumlah di atas (nominal + 3 angka unik). Setoran baru masuk setelah admin mengesahkan; pantau saldo dengan tombol Cek Saldo.",
    modifier = Modifier.padding(CommonUiDimens.spacingSm),
    style = MaterialTheme.typography.bodySmall,
  )
}

package snr.keikopos.feature.master.ui2

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import snr.keikopos.models.UsersModel
import snr.keikopos.ui2.theme.ErpColorPalette

private class UserStatusColor(private val colors: ErpColorPalette) {
    /**
     * Only isDeleted == 1 gives the danger colour; every other value, including other nonzero
     * values, shows success.
     */
    @Composable
    operator fun invoke(it: UsersModel): Color = if (it.isDeleted == 1) colors.semanticDanger else colors.semanticSuccess
}

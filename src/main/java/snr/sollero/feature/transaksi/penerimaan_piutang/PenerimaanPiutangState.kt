package snr.sollero.feature.transaksi.penerimaan_piutang

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import snr.keikopos.models.CustomerModel

/** The customer a receipt is taken from. */
class PenerimaanPiutangState {
    var selectedCustomer by mutableStateOf<CustomerModel?>(null)
}

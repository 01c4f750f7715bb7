package snr.keikopos.feature.master

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import snr.keikopos.global.ResponsiveProfile
import snr.keikopos.global.ToastLevel
import snr.keikopos.models.CustomerModel
import snr.keikopos.shared.repository.KodeSudahDipakaiException

@Composable
fun CustomerScreen(profileState: State<ResponsiveProfile>) {
    val profile by profileState
    // Wrapped in derivedStateOf so readers recompose only when the profile crosses between Compact
    // and any other profile, not on every profile change.
    val isWideScreen by remember {
        derivedStateOf {
            profile !is ResponsiveProfile.Compact
        }
    }

    // Starts Hidden so no toast shows on first composition.
    var toastLevel by remember { mutableStateOf<ToastLevel>(ToastLevel.Hidden) }
    var listCustomer by remember { mutableStateOf(emptyList<CustomerModel>()) }
    var filteredCustomer by remember { mutableStateOf(emptyList<CustomerModel>()) }

    var searchText by remember { mutableStateOf("") }

    // Urutkan
    var urutKey by remember { mutableStateOf("") }
    var urutNaik by remember { mutableStateOf(true) }

    var customerItem by remember { mutableStateOf(CustomerModel()) }
    var isEdit by remember { mutableStateOf(false) }

    // Null means no code conflict is pending.
    var kodeBentrok by remember { mutableStateOf<KodeSudahDipakaiException?>(null) }
    var idCustomerForm by remember { mutableStateOf("") }

    var showListDialog by remember { mutableStateOf(false) }
    var showFormCustomer by remember { mutableStateOf(false) }
    var showScanner by remember { mutableStateOf(false) }
    var showDeleteConfirm by remember { mutableStateOf(false) }
    var showCustomerTypeSheet by remember { mutableStateOf(false) }
    var isProcessing by remember { mutableStateOf(false) }

    var showUbahPointSheet by remember { mutableStateOf(false) }
    var ubahPointTarget by remember { mutableStateOf(CustomerModel()) }
    var ubahPointInput by remember { mutableStateOf("") }
    var isSimpanPoint by remember { mutableStateOf(false) }

    // Form section; holds its own list of customer type options
    @Composable
    fun CustomerFormSection() {
        // Remembered inside the section, so the options are dropped whenever the section leaves
        // composition and start empty again when it returns.
        var tipeOptions by remember { mutableStateOf(emptyList<String>()) }
    }
}

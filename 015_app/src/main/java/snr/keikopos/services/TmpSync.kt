package snr.keikopos.services
import kotlinx.coroutines.flow.MutableStateFlow
object BackgroundSyncManager { val isSyncing = MutableStateFlow(false); fun triggerImmediateSync() {} }

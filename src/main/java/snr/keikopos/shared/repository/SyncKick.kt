package snr.keikopos.shared.repository

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

/**
 * Asks the sync engine to push the local changes soon: each request raises [permintaan], which the
 * sync engine watches.
 */
object SyncKick {
    val permintaan = MutableStateFlow(0L)

    fun minta() = permintaan.update { it + 1 }
}

/*
 * Holds the state behind an account search list: the repository's flow of all accounts, the typed
 * query and a highlighted row index. Changing the query resets the highlight to 0, and saring
 * narrows a list by the trimmed, case-insensitive query.
 */
package snr.keikopos.feature.shared.controller

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import kotlinx.coroutines.flow.Flow
import snr.keikopos.db.entities.AkunEntity
import snr.keikopos.shared.repository.RepositorySwitcher

class CariAkunController(
        repositorySwitcher: RepositorySwitcher
) {
        private val coARepository = repositorySwitcher.coARepository
        val aliranAkun: Flow<List<AkunEntity>> = coARepository.getAllAkun()
        var searchQuery by mutableStateOf("")
        var sorot by mutableIntStateOf(0)
        fun ubahPencarian(teks: String) {
                searchQuery = teks
                sorot = 0
        }
        fun sorotTurun(maxIndex: Int) {
                // A negative maxIndex, as from an empty list, leaves the highlight unchanged;
                // otherwise it stops at the last row, e.g. 4 with maxIndex 4 stays 4.
                if (maxIndex >= 0) {
                        sorot = (sorot + 1).coerceAtMost(maxIndex)
                }
        }
        fun sorotNaik() {
                sorot = (sorot - 1).coerceAtLeast(0)
        }
        fun saring(daftar: List<AkunEntity>): List<AkunEntity> {
                // A blank or whitespace-only query returns the list unchanged.
                if (searchQuery.isBlank()) return daftar
                val query = searchQuery.trim().lowercase()
                return daftar.filter { akun -> akun.kodeAkun.lowercase().contains(query) || akun.nama.lowercase().contains(query) }
        }
}

package snr.keikopos.db

import snr.keikopos.shared.repository.RepositorySwitcher

object RepositoryHelper {
    var switcher = RepositorySwitcher()
        private set
}

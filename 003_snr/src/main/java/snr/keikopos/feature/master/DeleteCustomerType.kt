package snr.keikopos.feature.master

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import snr.keikopos.db.entities.CustomerTypeEntity

/**
 * Deletes the given entity without consulting dialog state; returns the launched Job immediately.
 */
fun CoroutineScope.DeleteCustomerType(
    hapusTipe: suspend (CustomerTypeEntity) -> Unit,
    t: CustomerTypeEntity
) = launch { hapusTipe(t) }

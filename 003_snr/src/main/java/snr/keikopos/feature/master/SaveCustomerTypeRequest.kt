package snr.keikopos.feature.master

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Starts the save in a new coroutine and returns its Job without waiting.
 */
fun CoroutineScope.SaveCustomerTypeRequest(simpanTipe: suspend () -> Unit) = launch { simpanTipe() }

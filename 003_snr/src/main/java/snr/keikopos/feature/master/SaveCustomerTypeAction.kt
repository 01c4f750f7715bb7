package snr.keikopos.feature.master

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Launches the save in a new coroutine and returns the Job without waiting.
 */
fun CoroutineScope.SaveCustomerTypeAction(simpanTipe: suspend () -> Unit) = launch { simpanTipe() }

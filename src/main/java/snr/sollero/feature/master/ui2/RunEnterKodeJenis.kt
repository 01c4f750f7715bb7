/*
 * Suspends until the controller's enterKodeJenis step completes; takes no extra arguments and
 * returns nothing.
 */
package snr.sollero.feature.master.ui2

import snr.keikopos.feature.master.controller.JenisController

suspend fun runEnterKodeJenis(controller: JenisController) { controller.enterKodeJenis() }

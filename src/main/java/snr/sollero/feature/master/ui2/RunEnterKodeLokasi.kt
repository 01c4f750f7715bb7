/*
 * Suspends until the controller's enterKodeLokasi step completes; takes no extra arguments and
 * returns nothing.
 */
package snr.sollero.feature.master.ui2

import snr.keikopos.feature.master.controller.LokasiController

suspend fun runEnterKodeLokasi(controller: LokasiController) { controller.enterKodeLokasi() }

package snr.keikopos.server

import androidx.room.immediateTransaction
import androidx.room.useWriterConnection
import snr.keikopos.db.KeikoDatabase

/** Runs [blok] in one write transaction: all its writes stand, or none when it throws. */
suspend fun <R> KeikoDatabase.dalamTransaksiTulis(blok: suspend () -> R): R =
    useWriterConnection { it.immediateTransaction { blok() } }

package snr.keikopos.shared.expedisi

import kotlin.math.abs
import snr.keikopos.global.formatThousandSeparator

/** A courier's signed balance: paid less owed, so minus while the shop still owes it. */
fun saldoExpedisi(totalDebet: Double, totalKredit: Double): Double = totalKredit - totalDebet

fun labelSaldoExpedisi(saldo: Double): String = when {
    saldo < 0.0 -> "Hutang Rp ${formatThousandSeparator(abs(saldo))}"
    saldo > 0.0 -> "Lebih bayar Rp ${formatThousandSeparator(saldo)}"
    else -> "Lunas"
}

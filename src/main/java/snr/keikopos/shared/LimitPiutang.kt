package snr.keikopos.shared

/** The credit limit of a customer: 0 is no limit. */
object LimitPiutang {
    /** What is left of the limit; negative once it is passed, 0 for a customer without a limit. */
    fun sisaLimit(limitPiutang: Double, saldoAkhir: Double): Double = if (limitPiutang <= 0.0) 0.0 else limitPiutang - saldoAkhir

    /** True when [tambahan] more debt takes a customer with a limit past it. */
    fun melebihi(limitPiutang: Double, saldo: Double, tambahan: Double): Boolean = limitPiutang > 0.0 && saldo + tambahan > limitPiutang
}

package snr.keikopos.models

import snr.keikopos.db.entities.AkunEntity

/**
 * The report an account shows in follows its category: income, cost of goods and expense
 * categories (Pendapatan, HPP, Biaya, Beban) go to the profit and loss (Laba Rugi), the others
 * (Aktiva, Kewajiban, Modal) to the balance sheet (Neraca).
 */
object CoAFlags {
    private fun labaRugi(kategoriNama: String): Boolean =
        listOf("pendapatan", "hpp", "biaya", "beban").any { kategoriNama.lowercase().contains(it) }

    fun sudahCocok(akun: AkunEntity, kategoriNama: String): Boolean = apply(akun, kategoriNama) == akun

    /** The account with the flags of its category; unchanged when the category is not known. */
    fun apply(akun: AkunEntity, kategoriNama: String?): AkunEntity {
        if (kategoriNama == null) return akun
        val lr = labaRugi(kategoriNama)
        return akun.copy(neraca = if (lr) 0 else 1, labaRugi = if (lr) 1 else 0)
    }
}

package snr.keikopos.shared.hpp

/**
 * How the cost of goods (HPP) is taken: the weighted average of the purchases (the default) or
 * the price of the last purchase. kode is the value kept in the settings.
 */
enum class MetodeHpp(val kode: String) {
    BAWAAN("rata_rata_berbobot"),
    HARGA_BELI_TERAKHIR("harga_beli_terakhir");

    companion object {
        /**
         * A missing or unknown kode gives [BAWAAN].
         */
        fun dariKode(kode: String?): MetodeHpp = entries.firstOrNull { it.kode == kode } ?: BAWAAN
    }
}

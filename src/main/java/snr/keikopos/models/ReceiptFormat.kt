package snr.keikopos.models

/** The layout of a receipt: the small POS roll, the medium page, the wartel page. */
enum class ReceiptFormat { POS, MEDIUM, WARTEL }

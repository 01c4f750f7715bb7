package snr.keikopos.hardware

/**
 * Barcode label sizes; label is the stored key, for example "50x30".
 */
enum class LabelSize(val label: String) {
    DEFAULT("50x30")
}

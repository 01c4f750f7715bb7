package snr.keikopos.feature.produksi.ui2

import snr.keikopos.global.toProperCase
import snr.keikopos.models.RekananModel

// Helpers that copy a RekananModel with one edited text field and pass the copy to the change callback.

private fun updateRekananProperCaseA(
    onRekananChange: (RekananModel) -> Unit,
    rekanan: RekananModel,
    value: String
) {
    // Margin text is proper-cased on every edit, so the callback gets the normalized string rather
    // than the raw input.
    onRekananChange(
        rekanan.copy(
            margin = toProperCase(value)
        )
    )
}

/**
 * Unlike the other helpers, the note is passed on exactly as typed, without proper-casing.
 */
private fun updateRekananText(
    onRekananChange: (RekananModel) -> Unit,
    rekanan: RekananModel,
    value: String
) {
    onRekananChange(
        rekanan.copy(
            note = value
        )
    )
}

private fun updateRekananProperCaseB(
    onRekananChange: (RekananModel) -> Unit,
    rekanan: RekananModel,
    value: String
) {
    onRekananChange(
        rekanan.copy(
            productName = toProperCase(value)
        )
    )
}

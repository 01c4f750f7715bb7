package snr.keikopos.global

/** The kind of a dialog; it picks the dialog's accent colour. */
enum class DialogType { QUESTION, WARNING, CRITICAL }

package snr.keikopos.global

/**
 * Level of a toast or snackbar message; it picks the message's colour.
 */
enum class ToastLevel { Danger, Warning, Info, Success, Hidden }

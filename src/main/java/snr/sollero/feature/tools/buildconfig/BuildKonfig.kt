/*
 * Holds the app version as a display string and as an integer code.
 */
package snr.sollero.feature.tools.buildconfig

object BuildKonfig {
    val APP_VERSION: String = "261119.02"
    /**
     * Uses the digits of APP_VERSION with the dot removed.
     */
    val VERSION_CODE: Int = 26111902
}

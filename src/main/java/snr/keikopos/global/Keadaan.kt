package snr.keikopos.global

import androidx.compose.runtime.MutableState

/**
 * A MutableState over a value kept elsewhere (a controller's snapshot state): reads go to [baca],
 * writes to [tulis], so forms taking MutableStates edit the controller directly.
 */
fun <T> keadaan(baca: () -> T, tulis: (T) -> Unit): MutableState<T> = object : MutableState<T> {
    override var value: T
        get() = baca()
        set(v) = tulis(v)
    override fun component1(): T = value
    override fun component2(): (T) -> Unit = { value = it }
}

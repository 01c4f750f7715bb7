/*
 * Anchors the module's resources: nested objects serve as receivers for extension properties such
 * as Res.drawable.ic_home, and two helpers resolve paths under the module's resource root.
 */
@file:OptIn(InternalResourceApi::class)

package snr.keikopos.feature.common.resources

import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.readResourceBytes
import org.jetbrains.compose.resources.getResourceUri

object Res {
  object drawable

  object string

  object array

  object plurals

  object font

    /**
     * Suspending, so it must be called from a coroutine.
     */
    suspend fun readBytes(path: String): ByteArray =
        readResourceBytes("composeResources/snr.keikopos.feature.common.resources/" + path)

    fun getUri(path: String): String =
        getResourceUri("composeResources/snr.keikopos.feature.common.resources/" + path)
}

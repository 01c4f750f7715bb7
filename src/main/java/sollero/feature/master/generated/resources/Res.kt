/*
 * Reads this module's packaged Compose resources by path under its own resource folder; the
 * file-level opt-in permits the internal resource calls this needs.
 */
@file:OptIn(InternalResourceApi::class)

package sollero.feature.master.generated.resources

import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.getResourceUri
import org.jetbrains.compose.resources.readResourceBytes

object Res {
  /**
   * Paths are relative to this module's folder, e.g. readBytes("a.png") reads
   * "composeResources/sollero.feature.master.generated.resources/a.png".
   */
  suspend fun readBytes(path: String): ByteArray = readResourceBytes("composeResources/sollero.feature.master.generated.resources/$path")

  /**
   * Resolves the same prefixed path as readBytes but returns a URI string instead of reading the
   * file.
   */
  fun getUri(path: String): String = getResourceUri("composeResources/sollero.feature.master.generated.resources/$path")

  object drawable

  object string

  object array

  object plurals

  object font
}

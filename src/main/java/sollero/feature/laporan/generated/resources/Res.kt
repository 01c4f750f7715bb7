/*
 * Both reads and URIs use one fixed composeResources prefix for this package. The empty nested
 * objects give resource accessors something to extend.
 */
@file:OptIn(
  org.jetbrains.compose.resources.InternalResourceApi::class,
  org.jetbrains.compose.resources.ExperimentalResourceApi::class,
)

package sollero.feature.laporan.generated.resources

import org.jetbrains.compose.resources.getResourceUri
import org.jetbrains.compose.resources.readResourceBytes

public object Res {

  /**
   * The path is appended unchanged, so it must be relative to this package's resource folder.
   */
  public suspend fun readBytes(path: String): ByteArray =
    readResourceBytes("composeResources/sollero.feature.laporan.generated.resources/" + path)

  public fun getUri(path: String): String =
    getResourceUri("composeResources/sollero.feature.laporan.generated.resources/" + path)

  public object drawable

  public object string

  public object array

  public object plurals

  public object font

}

/*
 * Entry point for this module's Compose resources, resolving every path under one fixed
 * composeResources prefix.
 */
package sollero.feature.akuntansi.generated.resources

import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.getResourceUri
import org.jetbrains.compose.resources.readResourceBytes

@OptIn(InternalResourceApi::class)
public object Res {
  
  /**
   * Suspends while reading the bytes. The path is appended as given, so it must be relative to the
   * module's resource folder.
   */
  @OptIn(InternalResourceApi::class)
  public suspend fun readBytes(path: String): ByteArray =
      readResourceBytes("composeResources/sollero.feature.akuntansi.generated.resources/$path")

  @OptIn(InternalResourceApi::class)
  public fun getUri(path: String): String = getResourceUri("composeResources/sollero.feature.akuntansi.generated.resources/$path")

  /**
   * Empty holders for each resource kind, none of which declares any members.
   */
  internal object drawable 

  internal object string 

  internal object array 

  internal object plurals 

  internal object font 
}

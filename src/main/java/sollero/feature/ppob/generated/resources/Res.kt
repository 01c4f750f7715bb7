/*
 * Joins the path it is given onto a fixed composeResources folder for this package. It then reads
 * that file's bytes in a suspend call, or returns its URI string.
 */
package sollero.feature.ppob.generated.resources

import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.getResourceUri
import org.jetbrains.compose.resources.readResourceBytes

@OptIn(InternalResourceApi::class)
internal object Res {

      /**
       * The path is appended after a slash without checks, so it must be relative to that folder.
       */
      suspend fun readBytes(path: String): ByteArray =
        readResourceBytes("composeResources/sollero.feature.ppob.generated.resources/$path")

      fun getUri(path: String): String =
        getResourceUri("composeResources/sollero.feature.ppob.generated.resources/$path")

  object drawable 
  object string 
  object array 
  object plurals 
  object font 
}

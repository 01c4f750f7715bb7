/*
 * Renders one entry of a lazy list of BarangUnitEntity values as a card. The instance is built
 * with the list and the shared form and delete-dialog states, and its invoke is called once per
 * index. Each call takes that item, picks a surface color from the glass style flag, and passes
 * the unit and all state holders to BarangUnitCardContent, which can write to them so the edit
 * form and delete confirmation elsewhere react.
 */
package snr.keikopos.feature.master

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import snr.keikopos.db.entities.BarangUnitEntity
import snr.keikopos.global.style.glassCardBorder
import snr.keikopos.global.style.glassSurfaceColor
import snr.keikopos.global.style.isGlassStyle

class ItemContent(
  private val items: List<BarangUnitEntity>,
  private val editId: MutableState<String?>,
  private val formBarcode: MutableState<String>,
  private val formNama: MutableState<String>,
  private val formStok: MutableState<String>,
  private val formHarga: MutableState<String>,
  private val formKodeProduksi: MutableState<String>,
  private val formLokasi: MutableState<String>,
  private val showForm: MutableState<Boolean>,
  private val showDeleteConfirmId: MutableState<String?>
) {
  /**
   * The LazyItemScope argument is ignored; index must fall within items, otherwise the lookup
   * below throws IndexOutOfBoundsException.
   */
  @Composable
  operator fun invoke(p1: LazyItemScope, index: Int) {

                  val unit = items[index]
                  val isGlass = isGlassStyle()
                  // With glass style on, the fixed glass color replaces the theme surface;
                  // glassCardBorder is applied in both cases.
                  val surfaceColor = if (isGlass) glassSurfaceColor else MaterialTheme.colorScheme.surface

                  Card(
                    modifier = Modifier.fillMaxWidth(),
                    colors = CardDefaults.cardColors(containerColor = surfaceColor),
                    border = glassCardBorder
                  ) {
                    BarangUnitCardContent(
                      unit = unit,
                      editId = editId,
                      formBarcode = formBarcode,
                      formNama = formNama,
                      formStok = formStok,
                      formHarga = formHarga,
                      formKodeProduksi = formKodeProduksi,
                      formLokasi = formLokasi,
                      showForm = showForm,
                      showDeleteConfirmId = showDeleteConfirmId
                    )
                  }
  }
}

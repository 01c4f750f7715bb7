/*
 * Holds the whole chart-of-accounts screen as one immutable value: the four loaded entity lists,
 * the flattened tree in groupedList built from them, the search text and page, separate selection,
 * show and edit flags for the account dialog and the header dialog, and a pending toast with its
 * level.
 */
package snr.keikopos.feature.akuntansi.coa

import snr.keikopos.db.entities.AkunCategoryEntity
import snr.keikopos.db.entities.AkunEntity
import snr.keikopos.db.entities.AkunGroupEntity
import snr.keikopos.db.entities.AkunHeaderEntity
import snr.keikopos.global.ToastLevel

/** One line of the chart of accounts tree. */
sealed class CoAGroupedItem {
    /**
     * Because the class is sealed, a `when` over a tree row must handle exactly these four
     * wrappers, one for each entity kind.
     */
    data class CategoryHeader(val category: AkunCategoryEntity) : CoAGroupedItem()
    data class GroupHeader(val group: AkunGroupEntity) : CoAGroupedItem()
    data class HeaderItem(val header: AkunHeaderEntity) : CoAGroupedItem()
    data class AkunItem(val akun: AkunEntity) : CoAGroupedItem()
}

/**
 * Every field has a default, so CoAState() is the empty starting state; a null toastMessage means
 * no toast is pending.
 */
data class CoAState(
    val isLoading: Boolean = false,
    val isSaving: Boolean = false,
    val categories: List<AkunCategoryEntity> = emptyList(),
    val groups: List<AkunGroupEntity> = emptyList(),
    val headers: List<AkunHeaderEntity> = emptyList(),
    val allAkun: List<AkunEntity> = emptyList(),
    val groupedList: List<CoAGroupedItem> = emptyList(),
    val searchQuery: String = "",
    val currentPage: Int = 1,
    val selectedAkun: AkunEntity? = null,
    val showDialog: Boolean = false,
    val isEditMode: Boolean = false,
    val selectedHeader: AkunHeaderEntity? = null,
    val showHeaderDialog: Boolean = false,
    val isHeaderEditMode: Boolean = false,
    val toastMessage: String? = null,
    val toastLevel: ToastLevel = ToastLevel.Info,
    val focusTarget: FocusTarget? = null,
) {
    /** The field of the account dialog that takes the keyboard. */
    enum class FocusTarget { Kode, Nama, Header }
}

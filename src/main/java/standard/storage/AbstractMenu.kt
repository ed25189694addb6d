/*
 * Contract for the menus kept on Main.menuStack: an id, a list of storage nodes, and open and
 * close calls.
 */
package standard.storage

import standard.storage.button.StorageNode
import java.util.UUID

interface AbstractMenu {
    val uuid: UUID
    val storage: List<StorageNode<*>>

    fun openMenu()
    fun closeMenu()
}

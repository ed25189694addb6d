/*
 * Generic node type held in a menu's storage list; it declares no members.
 */
package standard.storage.button

class StorageNode<T>

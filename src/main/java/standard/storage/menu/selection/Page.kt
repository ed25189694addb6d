/*
 * Declares an empty class with no members, state or behavior.
 */
package standard.storage.menu.selection

class Page

/*
 * Two values naming the profile menu's tabs: the main list and the settings.
 */
package profile.data

enum class ProfileSelection {
    MAIN,
    SETTINGS
}

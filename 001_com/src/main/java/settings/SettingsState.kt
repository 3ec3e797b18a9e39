package settings

/** The app's four switches as one value. */
data class SettingsState(
    val bandEnabled: Boolean,
    val useBuiltInFileBrowser: Boolean,
    val appLockEnabled: Boolean,
    val notificationsEnabled: Boolean,
)

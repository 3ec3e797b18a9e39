package moye.dynamoye.crashui.miuix

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable

enum class ThemeMode { Light, Dark }

data class ThemeSettings(val mode: ThemeMode)

/**
 * The crash page's theme: light or dark colours from the settings. motionScheme and careMode are
 * taken as the crash page passes them (null, false); neither changes the colours.
 */
@Composable
fun AppTheme(
    themeSettings: ThemeSettings,
    motionScheme: Any?,
    careMode: Boolean,
    content: @Composable () -> Unit,
) {
    val colors = if (themeSettings.mode == ThemeMode.Dark) darkColorScheme() else lightColorScheme()
    MaterialTheme(colorScheme = colors, content = content)
}

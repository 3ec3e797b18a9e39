package compat

import android.app.NotificationChannel
import android.app.NotificationManager
import com.elvenia.ebook.R
import notification.NotificationHelper

/** The notification channel that the band transfer posts on (API 26+). */
object ChannelSetup {
    const val CHANNEL_ID = "band_transfer"

    private var name: String? = null
    private var description: String? = null

    /** Reads the channel's name and description in the app's language; createChannel uses them. */
    fun prepare() {
        name = NotificationHelper.appContext.getString(R.string.transfer_channel_name)
        description = NotificationHelper.appContext.getString(R.string.transfer_channel_description)
    }

    fun createChannel(): NotificationChannel =
        NotificationChannel(CHANNEL_ID, checkNotNull(name) { "prepare() first" }, NotificationManager.IMPORTANCE_LOW)
            .also { it.description = description }
}

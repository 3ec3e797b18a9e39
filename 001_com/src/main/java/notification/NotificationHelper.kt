/*
 * Builds the band transfer's notifications on ChannelSetup's channel and posts each under one
 * fixed id, so a later result takes the progress notification's place. builder reads appContext
 * before post runs, so appContext must be set first; while notificationManager is unset, post does
 * nothing.
 */
package notification

import android.app.NotificationManager
import android.content.Context
import androidx.core.app.NotificationCompat
import compat.ChannelSetup

/** Posts the band transfer's notification; MainActivity fills both fields. */
object NotificationHelper {
    lateinit var notificationManager: NotificationManager
    lateinit var appContext: Context

    const val TRANSFER_NOTIFICATION_ID = 1001

    /**
     * Progress is determinate, done out of total, and ongoing, so it can't be swiped away during
     * the transfer.
     */
    fun showProgress(bookName: String, done: Int, total: Int) = post(
        builder("正在传输《$bookName》", "$done / $total 章").setOngoing(true).setProgress(total, done, false)
    )

    fun showResult(text: String) = post(builder("手环传输", text))

    private fun builder(title: String, text: String) =
        NotificationCompat.Builder(appContext, ChannelSetup.CHANNEL_ID)
            .setSmallIcon(android.R.drawable.stat_sys_upload)
            .setContentTitle(title)
            .setContentText(text)

    private fun post(builder: NotificationCompat.Builder) {
        if (::notificationManager.isInitialized) notificationManager.notify(TRANSFER_NOTIFICATION_ID, builder.build())
    }
}

/*
 * Writes a crash report to a private file, starts CrashActivity in a fresh task, and then passes
 * the exception on to the earlier default handler. install() puts it in place as the process-wide
 * default, capturing whatever handler was there before. report() builds the text from the package
 * info, the build fields, the thread and the full stack trace.
 */
package moye.dynamoye

import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Build
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * On an uncaught exception: writes dynamoye-crash.txt in the layout CrashActivity parses, starts
 * CrashActivity, then hands the crash on to the handler that was there before.
 */
class CrashHandler private constructor(
    private val context: Context,
    val previous: Thread.UncaughtExceptionHandler?,
) : Thread.UncaughtExceptionHandler {

    override fun uncaughtException(thread: Thread, throwable: Throwable) {
        // Any failure while writing the file or starting the activity is swallowed, so the earlier
        // handler still runs.
        runCatching {
            context.openFileOutput(REPORT_FILE, Context.MODE_PRIVATE).bufferedWriter().use {
                it.write(report(thread, throwable))
            }
            context.startActivity(
                Intent(context, CrashActivity::class.java)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            )
        }
        previous?.uncaughtException(thread, throwable)
    }

    private fun report(thread: Thread, throwable: Throwable): String {
        val info = context.packageManager.getPackageInfo(context.packageName, 0)
        @Suppress("DEPRECATION")
        val versionCode = if (Build.VERSION.SDK_INT >= 28) info.longVersionCode else info.versionCode.toLong()
        val process = if (Build.VERSION.SDK_INT >= 28) Application.getProcessName() else context.packageName
        return buildString {
            appendLine("时间：" + SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(Date()))
            // A null versionName is dropped, giving for example "(5)" instead of "1.0 (5)".
            appendLine("应用版本：" + listOfNotNull(info.versionName, "($versionCode)").joinToString(" "))
            appendLine("应用包名：" + context.packageName)
            appendLine("进程：$process")
            appendLine("设备：${Build.MANUFACTURER} ${Build.MODEL}")
            appendLine("Android：Android ${Build.VERSION.RELEASE}（API ${Build.VERSION.SDK_INT}）")
            // The marker line and the line of equals signs separate the header fields from the
            // stack part that follows.
            appendLine("完整异常堆栈")
            appendLine("=".repeat(32))
            appendLine("崩溃线程：" + thread.name)
            // stackTraceToString includes the Caused by sections of each cause.
            append(throwable.stackTraceToString())
        }
    }

    companion object {
        const val REPORT_FILE = "dynamoye-crash.txt"

        /** Installs the handler once; installing again keeps the first previous handler. */
        @JvmStatic
        fun install(context: Context) {
            val current = Thread.getDefaultUncaughtExceptionHandler()
            // If a CrashHandler is already installed, its previous handler is reused, so
            // installing again never chains a handler to itself.
            val previous = (current as? CrashHandler)?.previous ?: current
            Thread.setDefaultUncaughtExceptionHandler(CrashHandler(context.applicationContext, previous))
        }
    }
}

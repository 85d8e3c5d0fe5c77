package hu.belnenia.cvframeworklibrary.presentation.component

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.appcompat.app.AlertDialog

/**
 * Tells that this app version is no longer supported; its button opens the app's store page.
 * Only a debug build lets the user close it and go on.
 */
class DeprecatedVersionDialog(context: Context, title: String, message: String, buttonText: String, packageName: String, isAppInDebugMode: Boolean) : AlertDialog(context) {
    init {
        setTitle(title)
        setMessage(message)
        setCancelable(isAppInDebugMode)
        setButton(BUTTON_POSITIVE, buttonText) { _, _ ->
            try {
                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
            } catch (e: ActivityNotFoundException) {
                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$packageName")))
            }
        }
    }
}

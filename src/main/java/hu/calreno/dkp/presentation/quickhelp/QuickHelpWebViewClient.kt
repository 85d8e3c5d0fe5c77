/*
 * Steers the chatbot WebView for QuickHelpActivity: it clears the page's local storage when a page
 * starts, hides the activity's loader when loading ends or fails, and opens the bot after a short
 * delay. Link taps never navigate inside the WebView; they become dial requests or external
 * browser views, or are dropped.
 */
package hu.calreno.dkp.presentation.quickhelp

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Handler
import android.webkit.ValueCallback
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import hu.belnenia.cvframeworklibrary.utility.CvLogger

/**
 * Gyorssegítség WebView kliense
 */
class QuickHelpWebViewClient(
        private val activity: QuickHelpActivity,
        private val quickHelp: WebView) : WebViewClient() {
    override fun onPageFinished(view: WebView?, url: String?) {
        activity.hideLoader()

        // Betöltés után kis késleltetéssel megnyitja a chatbotot
        val handler = Handler()
        // 200 ms after loading, the bot element gets an openBot command, so the chat opens without
        // a tap; the callback only logs the result.
        handler.postDelayed({
            quickHelp.evaluateJavascript("document.getElementById(\"cbv-bot\").setAttribute(\"command\", JSON.stringify({\"name\" : \"openBot\",args: [] }));",
                    ValueCallback<String> { s -> CvLogger.log("Quick help end callback: $s") })
        }, 200)
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        // Runs on each page start, so chat state from an earlier visit is not kept in DOM storage.
        quickHelp.evaluateJavascript("localStorage.clear();",
                ValueCallback<String> { s -> CvLogger.log("Quick help start callback: $s") })
    }

    override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
        activity.hideLoader()
        super.onReceivedError(view, request, error)
    }

    // A tel: linkek tárcsáznak, az ismert URL-ek külső böngészőben nyílnak, a többi navigáció tiltott
    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        if (url != null) {

            if (url.startsWith("tel:")) {
                activity.callNumber = url
                activity.getDialPermission()
            } else {
                for (i in 0 until activity.quickHelpUrls!!.size) {
                    if (url.contains(activity.quickHelpUrls!!.get(i))) {
                        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                        return true
                    }
                }
            }
        }

        // Returning true for every URL, matched or not, keeps the WebView from ever leaving the
        // chat page.
        return true
    }
}

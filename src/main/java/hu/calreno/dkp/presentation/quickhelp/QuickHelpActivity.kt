/*
 * Shows the chatbot help screen: a WebView loads the bundled chatbot.html asset, fills in its
 * placeholders and hands navigation to QuickHelpWebViewClient. initContent must run
 * fillQuickHelpUrls before configWebView, because the client reads quickHelpUrls to decide which
 * links open in an external browser. Phone links come back through callNumber and
 * getDialPermission, which either dials at once or waits for the permission result. The page loads
 * only after the first layout pass, so the chat can be sized from the WebView's measured height.
 */
package hu.calreno.dkp.presentation.quickhelp

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.Point
import android.net.Uri
import android.view.View
import android.view.ViewTreeObserver
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebViewClient
import hu.belnenia.cvframeworklibrary.presentation.base.ICvPresenter
import hu.belnenia.cvframeworklibrary.utility.ViewHelper
import hu.calreno.dkp.R
import hu.calreno.dkp.presentation.base.BaseActivity
import hu.calreno.dkp.util.Globals
import kotlinx.android.synthetic.main.activity_quick_help.*
import org.koin.android.ext.android.inject
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.nio.charset.StandardCharsets

/**
 * Gyorssegítség (chatbot) Activity-je
 */
class QuickHelpActivity : BaseActivity(), IQuickHelpActivity {
    // region Properties
    // ------------------------------------------------------------------------------------------------------------
    /**
     * Presenter injectálása
     */
    private val quickHelpPresenter: IQuickHelpPresenter by inject()

    /**
     * Path fragments matched by substring against tapped links; a link containing any of them
     * opens outside the app. Null until fillQuickHelpUrls runs.
     */
    var quickHelpUrls: ArrayList<String>? = null

    private val REQUEST_PHONE = 333

    /**
     * The full tel: URL last tapped in the page, set by QuickHelpWebViewClient before
     * getDialPermission; startDial parses it as it is.
     */
    var callNumber: String? = null
    // endregion Properties

    //region Init
    // ------------------------------------------------------------------------------------------------------------
    override fun initContent() {
        super.initContent()

        setContentView(R.layout.activity_quick_help)

        // Must come before configWebView, since the web client reads quickHelpUrls with !!.
        fillQuickHelpUrls()
        configWebView()
    }
    // endregion Init

    // region Configs
    // ------------------------------------------------------------------------------------------------------------
    private fun configWebView() {
        // The loader stays until QuickHelpWebViewClient reports that the page finished or failed,
        // or until the asset cannot be read.
        showLoader()

        wvQuickHelp.settings.cacheMode = WebSettings.LOAD_NO_CACHE

        wvQuickHelp.setLayerType(View.LAYER_TYPE_HARDWARE, null)

        wvQuickHelp.settings.apply {
            domStorageEnabled = true
            javaScriptEnabled = true
            loadsImagesAutomatically = true
            allowContentAccess = true
            loadWithOverviewMode = true
            useWideViewPort = false
        }

        wvQuickHelp.webViewClient = WebViewClient()
        try {
            val inputStream: InputStream? = resources?.assets?.open("chatbot.html")
            val bufferedReader = BufferedReader(InputStreamReader(inputStream!!, StandardCharsets.UTF_8))
            val htmlText = StringBuilder()
            var line: String? = ""

            // readLine drops line breaks, so the HTML is joined into one line.
            while (bufferedReader.readLine().also { line = it } != null) {
                htmlText.append(line)
            }

            val size = Point()
            windowManager.defaultDisplay.getSize(size)

            wvQuickHelp.setWebChromeClient(WebChromeClient())

            // The height is zero before layout, so loading waits for the first global layout.
            // Example: a 1000 px tall WebView gives 850 px, which pixelToDp converts before it
            // replaces %HEIGHT%.
            wvQuickHelp.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    val viewHeight: Int = wvQuickHelp.height

                    wvQuickHelp.loadDataWithBaseURL(
                            "file:///android_asset/",
                            htmlText.toString().replace("%BASEURL%",
                                    Globals.CHAT_BOT_URL).replace("%APIKEY%",
                                    Globals.CHAT_BOT_API_KEY).replace("%HEIGHT%",
                                    ViewHelper.pixelToDp((viewHeight * 0.85).toInt()).toString()), "text/html; charset=utf-8",
                            "utf-8", null)

                    // Removing the listener keeps later layout passes from reloading the chat
                    // page.
                    wvQuickHelp.viewTreeObserver.removeOnGlobalLayoutListener(this)
                }
            })

            wvQuickHelp.setBackgroundColor(Color.TRANSPARENT)
        } catch (e: IOException) {
            // No page will load, so the loader is hidden here instead of in onPageFinished.
            e.printStackTrace()
            hideLoader()
        }

        // Set last, replacing the plain WebViewClient; the page is loaded later by the layout
        // listener, so this client receives its events.
        wvQuickHelp.webViewClient = QuickHelpWebViewClient(this, wvQuickHelp)
    }

    fun getDialPermission() {
        // If no request is pending, dialing starts now; otherwise it waits for the result under
        // REQUEST_PHONE.
        if (!requestPermissionIfNeeded(REQUEST_PHONE, *arrayOf(Manifest.permission.CALL_PHONE))) {
            startDial()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            REQUEST_PHONE -> {
                // Only the first result is checked, since one permission was asked for; an empty
                // array, as on a cancelled request, counts as denied.
                if (grantResults.isNotEmpty() && grantResults.first() == PackageManager.PERMISSION_GRANTED) {
                    startDial()
                } else {
                    showMessage(getLanguageString(R.string.permission_denied_warning))
                }
            }
        }
    }

    private fun startDial() {
        // ACTION_DIAL opens the dialer with the number filled in and does not place the call.
        val intent = Intent(Intent.ACTION_DIAL)
        intent.data = Uri.parse(callNumber)
        startActivity(intent)
    }

    private fun fillQuickHelpUrls() {
        quickHelpUrls = ArrayList<String>()

        quickHelpUrls?.add("/adatkezeles#digitalis-ugyfelszolgalat")
        quickHelpUrls?.add("/accu-chek-softclix-25x-landzsa")
        quickHelpUrls?.add("/patikakereso/?url=patikakereso")
        quickHelpUrls?.add("/termekek/varta-cr2032-gombelem")
        quickHelpUrls?.add("/accu-chek-instant-vercukormero")
    }
    // endregion Configs

    //region Interface implementation
    // ------------------------------------------------------------------------------------------------------------
    override fun getPresenter(): ICvPresenter =
        quickHelpPresenter

    override fun getScreenName(): String {
        return getLanguageString(R.string.analytics_screen_quick_help)
    }
    //endregion Interface implementation
}

/*
 * Shows the impressum: the header takes the Document's title, and a WebView renders its body. The
 * body arrives Base64 encoded, is decoded as UTF-8 and is spliced into an HTML template read from
 * assets. The injected presenter is exposed through getPresenter and calls shooContent once the
 * content has arrived.
 */
package hu.calreno.dkp.presentation.impressum

import android.util.Base64
import android.webkit.WebView
import hu.belnenia.cvframeworklibrary.presentation.base.ICvPresenter
import hu.calreno.dkp.R
import hu.calreno.dkp.presentation.base.BaseActivity
import hu.calreno.dkp.presentation.base.uicomponents.HeaderView
import hu.calreno.dkp.stub.Document
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.nio.charset.Charset
import java.nio.charset.StandardCharsets
import org.koin.android.ext.android.inject

class ImpressumActivity : BaseActivity(), IImpressumActivity {

    private val impressumPresenter by inject<IImpressumPresenter>()

    override fun initContent() {
        super.initContent()
        setContentView(R.layout.activity_impressum)
    }

    /**
     * The title is set before the page is built, so a template read failure still leaves the
     * header filled in.
     */
    override fun shooContent(impressumContent: Document) {
        findViewById<HeaderView>(R.id.header).title = impressumContent.title
        configureWebView(impressumContent.body)
    }

    private fun configureWebView(impressumContent: String?) {
        val webView = findViewById<WebView>(R.id.wvImpressum)
        try {
            val reader = BufferedReader(
                InputStreamReader(
                    resources.assets.open("impressum.html"),
                    StandardCharsets.UTF_8
                )
            )
            // readLine strips line terminators and nothing is added back, so lines are joined
            // directly: "<p>\nText" becomes "<p>Text".
            var mLine = reader.readLine()
            val stringbuilder = StringBuilder()
            while (mLine != null) {
                stringbuilder.append(mLine)
                mLine = reader.readLine()
            }
            val tmpStr = stringbuilder.toString()
            val impressumHtmlContent = String(
                Base64.decode(
                    impressumContent,
                    Base64.DEFAULT
                ),
                Charset.forName("UTF-8")
            )
            // Insert the decoded content into the HTML template's placeholder
            val newStr = tmpStr.replace("\${content}$", impressumHtmlContent)
            webView.loadDataWithBaseURL(
                "file:///android_asset/",
                newStr,
                "text/html; charset=utf-8",
                "utf-8",
                null
            )
        } catch (e: IOException) {
            // On a read failure the trace is printed and the WebView is left without content.
            e.printStackTrace()
        }
    }

    override fun getScreenName() = getLanguageString(R.string.analytics_screen_impressum)

    override fun getPresenter(): ICvPresenter = impressumPresenter
}

/*
 * Shows one news article in a WebView as an HTML page built from the article's large image, title,
 * text and date. The injected presenter calls showContent with the article and the session's guest
 * flag. For guests, the body is cut to a plain-text preview followed by a localised notice. A
 * WebViewClient hides the loader once the page finishes, and back presses step through the
 * WebView's history first.
 */
package hu.calreno.dkp.presentation.news.detail

import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import hu.belnenia.cvframeworklibrary.presentation.base.ICvPresenter
import hu.calreno.dkp.R
import hu.calreno.dkp.presentation.base.BaseActivity
import hu.calreno.dkp.presentation.base.uicomponents.HeaderView
import hu.calreno.dkp.presentation.base.uicomponents.HtmlCompatTextView
import hu.calreno.dkp.stub.Article
import hu.calreno.dkp.util.Globals
import hu.calreno.dkp.util.IDateHelper
import kotlin.math.roundToInt
import kotlinx.android.synthetic.main.activity_news_details.*
import org.koin.android.ext.android.inject

class NewsDetailActivity : BaseActivity(), INewsDetailActivity, IDateHelper {

    private val presenter : INewsDetailPresenter by inject()

    override fun initContent() {
        super.initContent()

        // This layout supplies wvArticle and tvError, which are used later through synthetic
        // accessors.
        setContentView(R.layout.activity_news_details)
    }


    override fun showContent(article: Article, isUserGuest: Boolean) {
        findViewById<HeaderView>(R.id.header).title = article.title

        var imgUrl = ""
        // Without a non-blank large image URL, imgUrl stays empty, so the first template slot
        // renders nothing.
        if (!article.imageUrlLarge.isNullOrBlank()) {
            val imgAspectNum = 0.4
            imgUrl =
                "<img src='" + Globals.createImageUrlWithWidth(
                    this,
                    article.imageUrlLarge,
                    imgAspectNum
                ) + "' width='100%' />"
        }
        // This throws if the article has no text.
        var text = article.text!!
        if (isUserGuest) {
            // HTML is stripped first, so the cut is measured on visible characters and not on
            // markup.
            val articleNoHtmls =
                HtmlCompatTextView.getHtmlText(text).toString()

            // Guests only see the first third of the plain text, cut at a word boundary
            val articlePrew = articleNoHtmls.substring(0,
                (articleNoHtmls.length.toFloat() / 3).roundToInt()
            )
            // For example, 100 plain characters give round(33.33) = 33 characters, which are then
            // cut back to the last space after index 0 and followed by "...". Empty text gives an
            // empty preview.
            val articlePreview =
                if (articlePrew.lastIndexOf(" ") > 0) (articlePrew.substring(0, articlePrew.lastIndexOf(" ")) + "...") else articlePrew

            text =
                "${articlePreview}<p></p><hr/><p>${getLanguageString(R.string.guest_user_cannot_read_full_article)}</p>"
        }
        if (article.articleDate != null) {
            text += "${System.lineSeparator()}${article.articleDate!!.formatYearMonthName()}"
        }
        wvArticle.settings.setSupportZoom(true)
        // The template fills the image, title and body in that order, and an empty base URL is
        // passed.
        wvArticle.loadDataWithBaseURL(
            "",
            String.format("<html><head><meta name=\"viewport\" content=\"target-densitydpi=device-dpi\" /><style>body { color: #595f6d; font-size: 17px  } h1 { font-size: 16px; font-weight: normal; text-transform: uppercase; } p, body { text-align: justify; } </style></head><body>%1\$s<h1>%2\$s</h1>%3\$s</body></html>", imgUrl, article.title, text),
            "text/html; charset=utf-8",
            "utf-8",
            null
        )
        wvArticle.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {
                hideLoader()
            }

            // A main-frame failure hides the WebView, shows tvError and stops the loader.
            override fun onReceivedError(
                view: WebView,
                request: WebResourceRequest,
                error: WebResourceError
            ) {
                // A failed image or other subresource leaves the article shown.
                if (!request.isForMainFrame) return super.onReceivedError(view, request, error)
                tvError.visibility = View.VISIBLE
                wvArticle.visibility = View.GONE
                hideLoader()
                super.onReceivedError(view, request, error)
            }
        }
    }

    override fun onBackPressed() {
        // Links followed inside the article are stepped back through before the activity closes.
        if (wvArticle.canGoBack()) {
            wvArticle.goBack()
        } else {
            super.onBackPressed()
        }
    }

    override fun getPresenter(): ICvPresenter? {
        return presenter
    }

    /**
     * No name is given here, because NewsDetailPresenter tracks this screen itself.
     */
    override fun getScreenName(): String? {
        return null
    }
}

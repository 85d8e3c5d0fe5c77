package hu.calreno.dkp.presentation.base.uicomponents

import android.content.Context
import android.os.Build
import android.text.Html
import android.text.Spanned
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * Html compatible text view container
 * @constructor
 */
class HtmlCompatTextView : AppCompatTextView {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    /**
     * Use this to render html string
     */
    var htmlText: String?
        get() {
            // Returns the rendered plain text, not the HTML that was set; blank text reads as
            // null.
            return if (this.text.toString().isNotBlank()) {
                this.text.toString()
            } else {
                null
            }
        }
        set(value) {
            this.setText(
                getHtmlText(value)
            )
        }

    companion object {
        /**
         * Render Html to string representative
         * @param text html text to render
         * @return Spanned character sequence - styled text
         */
        fun getHtmlText(text: String?): Spanned {
            // FROM_HTML_MODE_COMPACT needs API 24 (N); older versions only have the
            // single-argument form.
            return if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                // Null is rendered as empty text.
                Html.fromHtml(text ?: "", Html.FROM_HTML_MODE_COMPACT)
            } else {
                Html.fromHtml(text ?: "")
            }
        }
    }
}

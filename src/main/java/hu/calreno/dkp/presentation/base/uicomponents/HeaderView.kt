/*
 * Draws the app's top bar: a title, an optional profile name, a message badge and a set of icons,
 * chosen either from a bitmask in XML attributes or by calling the show and hide methods. Each
 * show method makes its icon visible and installs a click handler that decides at click time
 * between a registered HeaderButtonClickedListener and a built-in action. Back, discount, news and
 * profile go back or open a screen through the hosting BaseActivity unless their button was listed
 * at registration. Done and info do nothing without a listener that lists them. Because the
 * handlers read the listener fields when clicked, the listener may be registered before or after
 * the icons are shown.
 */
package hu.calreno.dkp.presentation.base.uicomponents

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import hu.calreno.dkp.R
import hu.calreno.dkp.presentation.base.BaseActivity
import hu.calreno.dkp.presentation.discount.DiscountActivity
import hu.calreno.dkp.presentation.measurement.sharelist.ShareListActivity
import hu.calreno.dkp.presentation.news.list.NewsListActivity
import kotlinx.android.synthetic.main.component_header.view.*

/**
 * Header bar with configurable icons
 * @constructor
 */
class HeaderView : ConstraintLayout {

    // Each flag is a distinct bit, so several can be combined in the single integer read from XML;
    // for example 0b11 selects discount and back.
    private val DISCOUNT = 0b1
    private val BACK = 0b10
    private val DONE = 0b100
    private val MESSAGES = 0b1000
    private val LOGO = 0b10000
    private val INFO = 0b100000
    private val NEWS = 0b1000000
    private val PROFILE = 0b10000000

    private var attrs: AttributeSet? = null

    // Buttons whose clicks go to headerButtonListener instead of their default action; null until
    // a listener is registered.
    private var buttonsToListen: Array<out HeaderButtons>? = null
    private var headerButtonListener: HeaderButtonClickedListener? = null
    private var activity: BaseActivity? = null
    // Uses the held activity if set, otherwise casts the view's context, which throws
    // ClassCastException when that context is not a BaseActivity.
    private fun getActivity(): BaseActivity {
        return this.activity ?: context as BaseActivity
    }

    constructor(context: Context) : super(context) {
        inflate(this.context, R.layout.component_header, this)
        this.attrs?.let { readXmlAttrs(it) }
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        inflate(this.context, R.layout.component_header, this)
        this.attrs?.let { readXmlAttrs(it) }
        // Stores the attributes, then applies the title and icon flags after inflation, because
        // readXmlAttrs touches the inflated child views.
        this.attrs = attrs;
        readXmlAttrs(attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        inflate(this.context, R.layout.component_header, this)
        this.attrs?.let { readXmlAttrs(it) }
    }

    var messageCount: Int = 0
        set(value) {
            // Only positive counts show the badge: 5 shows "5", while 0 or a negative value
            // removes the badge from the layout.
            if (value > 0) {
                this.tvMessagesCount.text = value.toString()
                this.tvMessagesCount.visibility = View.VISIBLE
            } else {
                this.tvMessagesCount.visibility = View.GONE
            }
            field = value
        }

    var title: String? = null
        get() {
            // Reads the text view rather than the backing field, so a title that came from XML is
            // returned too; blank text gives null.
            return if (this.tvHeaderTitle.text.toString().isNotBlank()) {
                this.tvHeaderTitle.text.toString()
            } else {
                null
            }
        }

        set(value) {
            field = value
            this.tvHeaderTitle.text = value
        }

    var userName: String? = null
        get() {
            return if (this.tvProfileName.text.toString().isNotBlank()) {
                this.tvProfileName.text.toString()
            } else {
                null
            }
        }

        set(value) {
            field = value
            // Null hides the name; any other value, even an empty string, shows it, though the
            // getter then returns null for blank text.
            if (value == null) {
                this.tvProfileName.visibility = View.GONE
            } else {
                this.tvProfileName.visibility = View.VISIBLE
                this.tvProfileName.text = value
                // Tapping the name opens the same share list screen as the profile icon's default
                // action.
                this.tvProfileName.setOnClickListener {
                    getActivity().navigate(ShareListActivity::class.java)
                }
            }
        }


    /**
     * Reads xml attrs from attribute set
     * @param attrs attribute set
     */
    private fun readXmlAttrs(attrs: AttributeSet) {
        val typedArray = context.theme.obtainStyledAttributes(
            attrs,
            R.styleable.Header,
            0, 0
        )

        // index 1: title, index 0: visible icon flags
        typedArray.getString(1)?.let {
            this.tvHeaderTitle.text = it
        }
        // A missing attribute yields -1, whose bits are all set, so every flag check below passes;
        // 0 passes none.
        val visibleIcons = typedArray.getInt(0, -1)
        // containsFlag evaluates (visibleIcons or flag) == visibleIcons, true when every bit of
        // the flag is already set; e.g. 0b11 contains DISCOUNT and BACK but not DONE.
        if (visibleIcons.containsFlag(DISCOUNT)) {
            showDiscountIcon()
        }
        if (visibleIcons.containsFlag(BACK)) {
            showBackIcon()
        }
        if (visibleIcons.containsFlag(DONE)) {
            showDoneIcon()
        }
        if (visibleIcons.containsFlag(MESSAGES)) {
            showMessagesIcon()
        }
        if (visibleIcons.containsFlag(LOGO)) {
            showLogoIcon()
        }
        if (visibleIcons.containsFlag(INFO)) {
            showInfoIcon()
        }
        if (visibleIcons.containsFlag(NEWS)) {
            showNewsIcon()
        }
        if (visibleIcons.containsFlag(PROFILE)) {
            showProfileIcon()
        }
        typedArray.recycle()
    }

    /**
     * Show back icon
     */
    fun showBackIcon() {
        this.ivHeaderIconBack.visibility = View.VISIBLE
        this.ivHeaderIconBack.setOnClickListener {
            // The listener handles the click only when BACK was listed at registration; otherwise
            // the click falls back to the activity's back handling.
            if (headerButtonListener != null) {
                if (buttonsToListen?.contains(HeaderButtons.BACK) != true) {
                    getActivity().onBackPressed()
                } else {
                    this.headerButtonListener?.onClick(HeaderButtons.BACK)
                }
            } else {
                getActivity().onBackPressed()
            }
        }
    }

    /**
     * Hide back icon
     */
    fun hideBackIcon() {
        // Only visibility changes; the click handler set by showBackIcon stays attached.
        this.ivHeaderIconBack.visibility = View.GONE
    }

    /**
     * Hide done icon
     */
    fun hideDoneIcon() {
        this.ivHeaderIconDone.visibility = View.GONE
    }

    /**
     * Show discount icon and set default listener
     */
    fun showDiscountIcon() {
        this.ivHeaderIconDiscount.visibility = View.VISIBLE
        this.ivHeaderIconDiscount.setOnClickListener {
            if (headerButtonListener != null) {
                // A listed DISCOUNT goes to the listener; in every other case the discount screen
                // opens.
                if (buttonsToListen?.contains(HeaderButtons.DISCOUNT) != true) {
                    getActivity().navigate(DiscountActivity::class.java)
                } else {
                    this.headerButtonListener?.onClick(HeaderButtons.DISCOUNT)
                }
            } else {
                getActivity().navigate(DiscountActivity::class.java)
            }
        }

    }

    /**
     * Messages icon, does nothing
     */
    fun showMessagesIcon() {
    }

    /**
     * Show done icon and set default listener
     */
    fun showDoneIcon() {
        this.ivHeaderIconDone.visibility = View.VISIBLE
        this.ivHeaderIconDone.setOnClickListener {
            // Done has no default action, so a click does nothing unless a listener is registered
            // with DONE among its buttons.
            if (headerButtonListener != null) {
                if (buttonsToListen?.contains(HeaderButtons.DONE) == true) {
                    this.headerButtonListener?.onClick(HeaderButtons.DONE)
                }
            }
        }

    }

    /**
     * Show info icon and set default listener
     */
    fun showInfoIcon() {
        this.ivHeaderIconInfo.visibility = View.VISIBLE
        this.ivHeaderIconInfo.setOnClickListener {
            if (headerButtonListener != null) {
                // Like done, info has no default action and reaches only a listener that lists
                // INFO.
                if (buttonsToListen?.contains(HeaderButtons.INFO) == true) {
                    this.headerButtonListener?.onClick(HeaderButtons.INFO)
                }
            }
        }

    }

    /**
     * Show news icon and set default listener
     */
    fun showNewsIcon() {
        this.ivHeaderIconNews.visibility = View.VISIBLE
        this.ivHeaderIconNews.setOnClickListener {
            if (headerButtonListener != null) {
                if (buttonsToListen?.contains(HeaderButtons.NEWS) != true) {
                    getActivity().navigate(NewsListActivity::class.java)
                } else {
                    this.headerButtonListener?.onClick(HeaderButtons.NEWS)
                }
            } else {
                getActivity().navigate(NewsListActivity::class.java)
            }
        }

    }

    /**
     * Show profile icon and set default listener
     */
    fun showProfileIcon() {
        this.ivHeaderIconProfile.visibility = View.VISIBLE
        this.ivHeaderIconProfile.setOnClickListener {
            // A listed PROFILE goes to the listener; otherwise the share list screen opens, as a
            // tap on the profile name does.
            if (headerButtonListener != null) {
                if (buttonsToListen?.contains(HeaderButtons.PROFILE) != true) {
                    getActivity().navigate(ShareListActivity::class.java)
                } else {
                    this.headerButtonListener?.onClick(HeaderButtons.PROFILE)
                }
            } else {
                getActivity().navigate(ShareListActivity::class.java)
            }
        }

    }

    /**
     * Show logo icon and set default listener
     */
    fun showLogoIcon() {
        this.ivHeaderLogo.visibility = View.VISIBLE
        this.ivHeaderLogo.setOnClickListener {
            // Unlike the other icons, the logo ignores buttonsToListen and reports to any
            // registered listener; without one the click does nothing.
            this.headerButtonListener?.onClick(HeaderButtons.LOGO)
        }

    }

    /**
     * Set header button click listeners
     * @param listener listener
     * @param buttonsToListen buttons handled by the listener,
     * other buttons keep their default actions
     */
    fun setOnHeaderButtonClickedListener(
        listener: HeaderButtonClickedListener,
        vararg buttonsToListen: HeaderButtons
    ) {
        // Each call replaces the previous listener and button list; with no buttons listed, every
        // icon keeps its default action and only the logo reports to the listener.
        this.buttonsToListen = buttonsToListen
        this.headerButtonListener = listener
    }


    /**
     * Interface for header button clicks
     */
    interface HeaderButtonClickedListener {
        fun onClick(button: HeaderButtons)
    }

    /**
     * Header buttons
     */
    enum class HeaderButtons {
        /**
         * These values identify buttons in buttonsToListen and in listener callbacks; they are
         * separate from the integer bit flags read from XML.
         */
        BACK, DISCOUNT, INFO, MESSAGES, DONE, NEWS, LOGO, PROFILE,
    }

    /**
     * Utility function
     * @receiver flags integer with bit flags append
     * @param flag appended flag
     */
    private fun Int.containsFlag(flag: Int) = this or flag == this
}

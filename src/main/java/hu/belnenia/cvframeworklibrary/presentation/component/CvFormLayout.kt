/*
 * A ConstraintLayout for forms that clears input focus when empty space is tapped and can put the
 * keyboard on the n-th text field among its descendants once, after the first layout. Each
 * constructor makes the layout focusable and adds a full-size blank child. A click on that child
 * either calls a registered FocusClearListener or asks the hosting CvActivity to clear focus. Each
 * constructor also registers a one-shot global layout listener. That listener runs
 * highlightEditText with the index read from the highlightEditTextAt attribute, and setting that
 * attribute also switches the window's soft input mode to visible.
 */
package hu.belnenia.cvframeworklibrary.presentation.component

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.widget.AutoCompleteTextView
import android.widget.EditText
import androidx.constraintlayout.widget.ConstraintLayout
import hu.belnenia.cvframeworklibrary.R
import hu.belnenia.cvframeworklibrary.presentation.base.CvActivity
import hu.belnenia.cvframeworklibrary.utility.ViewHelper

@Suppress("unused", "SpellCheckingInspection")
class CvFormLayout : ConstraintLayout {

    constructor(context: Context) : super(context){
        attrs?.let{ readXmlAttrs(it) }
        // Being focusable lets the layout itself hold focus once the fields give it up.
        isFocusable = true
        isFocusableInTouchMode = true
        // When inflated from XML, the declared children are added after the constructor, so this
        // blank view is the first child and lies beneath them, receiving only taps on empty space.
        addView(View(context))
        getChildAt(childCount - 1).layoutParams = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        getChildAt(childCount - 1).setOnClickListener {
            if(focusClearListener != null){
                focusClearListener!!.onFocusClear()
            }else {
                getActivity()?.clearFocusOnAllInputField(this)
            }
        }
        // The listener removes itself after the first call, so the highlight does not repeat on
        // later layout passes.
        viewTreeObserver.addOnGlobalLayoutListener(object: ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                highlightEditText(numberOfChildEditText)
                viewTreeObserver.removeOnGlobalLayoutListener(this)
            }
        })
    }

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet){
        attrs?.let{ readXmlAttrs(it) }
        this.attrs = attributeSet
        isFocusable = true
        isFocusableInTouchMode = true
        addView(View(context))
        getChildAt(childCount - 1).layoutParams = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        getChildAt(childCount - 1).setOnClickListener {
            if(focusClearListener != null){
                focusClearListener!!.onFocusClear()
            }else {
                getActivity()?.clearFocusOnAllInputField(this)
            }
        }
        viewTreeObserver.addOnGlobalLayoutListener(object: ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                highlightEditText(numberOfChildEditText)
                viewTreeObserver.removeOnGlobalLayoutListener(this)
            }
        })
        // Read before any layout pass, so the index is known by the time the global layout
        // listener fires.
        readXmlAttrs(attributeSet)
    }

    constructor(context: Context, attributeSet: AttributeSet, defStyleAttr: Int) : super(context, attributeSet, defStyleAttr){
        attrs?.let{ readXmlAttrs(it) }
        isFocusable = true
        isFocusableInTouchMode = true
        addView(View(context))
        getChildAt(childCount - 1).layoutParams = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        getChildAt(childCount - 1).setOnClickListener {
            if(focusClearListener != null){
                focusClearListener!!.onFocusClear()
            }else {
                getActivity()?.clearFocusOnAllInputField(this)
            }
        }
        viewTreeObserver.addOnGlobalLayoutListener(object: ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                highlightEditText(numberOfChildEditText)
                viewTreeObserver.removeOnGlobalLayoutListener(this)
            }
        })
    }

    /**
     * Declared as a fun interface so callers can pass a lambda.
     */
    fun interface FocusClearListener{
        fun onFocusClear()
    }

    private var attrs: AttributeSet? = null
    /**
     * Zero-based index, in traversal order, of the text field to focus; -1 means none.
     */
    private var numberOfChildEditText = -1
    /**
     * Running count of text fields seen by highlightEditText, shared across its recursive calls
     * and reset only by readXmlAttrs.
     */
    private var childEditTextCount = 0
    private var focusClearListener: FocusClearListener? = null

    /**
     * Only a context that is itself a CvActivity is recognised; otherwise focus clearing and the
     * soft input change are skipped.
     */
    private fun getActivity(): CvActivity? = if(context is CvActivity) context as CvActivity else null

    private fun readXmlAttrs(attributeSet: AttributeSet){
        val a = context.theme.obtainStyledAttributes(attributeSet, R.styleable.CvFormLayout, 0, 0)
        this.childEditTextCount = 0
        this.numberOfChildEditText = a.getInt(R.styleable.CvFormLayout_highlightEditTextAt, -1)
        if(this.numberOfChildEditText != -1){
            // Requests a visible keyboard for the window, because a field will be focused after
            // layout.
            getActivity()?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
        }
        a.recycle()
    }

    /**
     * Walks the tree depth-first in child order, counts every EditText, auto-complete ones
     * included, and shows the keyboard on the field whose count equals the requested index.
     * Example: for index 1 and children [EditText, group[AutoCompleteTextView, EditText]], the
     * auto-complete field gets the keyboard. Every AutoCompleteTextView found also opens its
     * suggestion list, whether or not it is the target.
     */
    internal fun highlightEditText(numberOfChildEditText: Int, parent: ViewGroup = this){
        if(numberOfChildEditText == -1) return
        for(i in 0 until parent.childCount){
            val view = parent.getChildAt(i)
            // Auto-complete fields are EditTexts too, so they are excluded here and handled by the
            // drop-down branch below.
            if(view is EditText && view !is AutoCompleteTextView) {
                if (numberOfChildEditText == childEditTextCount) {
                    ViewHelper.showKeyboardOn(view)
                }
                childEditTextCount++
            } else if(view is AutoCompleteTextView){
                if (numberOfChildEditText == childEditTextCount) {
                    ViewHelper.showKeyboardOn(view)
                }
                childEditTextCount++
                view.showDropDown()
            } else if(view is ViewGroup){
                // Nested groups share the same counter, so numbering continues across levels.
                highlightEditText(numberOfChildEditText, view)
            }
        }
    }

    /**
     * Replaces the default CvActivity focus clearing for taps on empty space.
     */
    fun setOnFocusClearListener(listener: FocusClearListener){
        focusClearListener = listener
    }
}

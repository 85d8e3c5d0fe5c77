/*
 * Clear icons go into the start and end compound-drawable slots, either from the XML attributes
 * while inflating or from a direct configureClearButton call. onTouchEvent hit-tests each finger
 * release against those two slots and, on a hit, empties the text and reopens the keyboard. The
 * one-argument constructor reads no attributes, so views built in code need configureClearButton.
 */
package hu.belnenia.cvframeworklibrary.presentation.component

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.annotation.DrawableRes
import androidx.appcompat.widget.AppCompatEditText
import hu.belnenia.cvframeworklibrary.R
import hu.belnenia.cvframeworklibrary.utility.ViewHelper

/**
 * Text field with an optional clear icon on the left or right (attributes leftClear and
 * rightClear, or configureClearButton); tapping the icon empties the field.
 */
open class CvEditText : AppCompatEditText {

    constructor(context: Context) : super(context)

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
        readXmlAttrs(attributeSet)
    }

    constructor(context: Context, attributeSet: AttributeSet, defStyleAttr: Int) : super(context, attributeSet, defStyleAttr) {
        readXmlAttrs(attributeSet)
    }

    /**
     * Kotlin runs property initializers before a secondary constructor's body, so this is set when
     * readXmlAttrs runs. At density 2.0 it is 8 px.
     */
    private val clearIconPadding: Int = ViewHelper.dpToPixel(4)

    private fun readXmlAttrs(attributeSet: AttributeSet) {
        val a = context.theme.obtainStyledAttributes(attributeSet, R.styleable.CvEditText, 0, 0)
        // 0 means the attribute is absent.
        val rightClearDrawable = a.getResourceId(R.styleable.CvEditText_rightClear, 0)
        val leftClearDrawable = a.getResourceId(R.styleable.CvEditText_leftClear, 0)
        a.recycle()
        if (rightClearDrawable != 0 || leftClearDrawable != 0) {
            // Absent ids become null here and 0 again in configureClearButton, which leaves that
            // slot empty.
            configureClearButton(if (leftClearDrawable == 0) null else leftClearDrawable, if (rightClearDrawable == 0) null else rightClearDrawable)
        }
    }

    fun configureClearButton(@DrawableRes leftClearDrawable: Int? = null, @DrawableRes rightClearDrawable: Int? = null) {
        // These are relative slots, so the left argument lands at the start edge, which is the
        // right side in RTL layouts. Each call replaces both slots.
        setCompoundDrawablesRelativeWithIntrinsicBounds(leftClearDrawable ?: 0, 0, rightClearDrawable ?: 0, 0)
        compoundDrawablePadding = clearIconPadding
    }

    fun showKeyboard() = ViewHelper.showKeyboardOn(this)

    fun hideKeyboard() = ViewHelper.hideKeyboardOn(this)

    // Tapping a clear icon empties the text and keeps the keyboard open
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // Only a release is checked, and with empty text the icons do nothing.
        if (event?.action == MotionEvent.ACTION_UP && isEnabled && !text.isNullOrEmpty()) {
            val left = compoundDrawablesRelative[0]
            val right = compoundDrawablesRelative[2]
            // For example, with paddingStart 16 and an icon 24 wide, a release at x ≤ 40 counts.
            val onLeft = left != null && event.x <= paddingStart + left.bounds.width()
            // For example, with width 300, paddingEnd 16 and icon 24, a release at x ≥ 260 counts.
            val onRight = right != null && event.x >= width - paddingEnd - right.bounds.width()
            if (onLeft || onRight) {
                setText("")
                ViewHelper.showKeyboardOn(this)
                // Consuming the event keeps the base class from also handling the release.
                return true
            }
        }
        return super.onTouchEvent(event)
    }
}

/*
 * Extends the platform auto-complete text field with an optional clear icon, drawn as a start or
 * end compound drawable, and lets the suggestion list open for any text length. XML attributes or
 * a direct call to configureClearButton load the icon, remember its side in clearButton and widen
 * the padding on that side. isClearButtonVisible later removes the icon or restores it from what
 * clearButton remembers. onTouchEvent hit-tests each finished touch against the icon's area on
 * screen and empties the text when the icon is hit.
 */
package hu.belnenia.cvframeworklibrary.presentation.component

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import androidx.annotation.DrawableRes
import androidx.appcompat.widget.AppCompatAutoCompleteTextView
import hu.belnenia.cvframeworklibrary.R
import hu.belnenia.cvframeworklibrary.utility.ViewHelper

@Suppress("MemberVisibilityCanBePrivate", "unused", "SpellCheckingInspection")
open class CvAutoComplete : AppCompatAutoCompleteTextView{

    constructor(context: Context) : super(context){
        this.attrs?.let{ readXmlAttrs(it) }
    }

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet){
        // Only this constructor stores and reads the attribute set, so clear icons declared in XML
        // are loaded here.
        this.attrs = attributeSet
        readXmlAttrs(attributeSet)
    }

    constructor(context: Context, attributeSet: AttributeSet, defStyleAttr: Int) : super(context, attributeSet, defStyleAttr){
        this.attrs?.let{ readXmlAttrs(it) }
    }

    /**
     * Side and drawable resource of the last configured clear icon, as Gravity.START or
     * Gravity.END paired with a resource id; null until an icon has been set.
     */
    private var clearButton: Pair<Int, Int>? = null
    private val clearIconPadding: Int = ViewHelper.dpToPixel(4)
    private var attrs: AttributeSet? = null

    var isClearButtonVisible: Boolean = false
    set(value) {
        // Turning it on re-applies the remembered icon on its own side only; with no icon
        // configured the setter returns early and the flag stays false.
        if(value) {
            clearButton?.let {
                configureClearButton(
                    if(it.first == Gravity.START){ it.second }else{ null },
                    if(it.first == Gravity.END){ it.second }else{ null }
                )
            }?: return
        } else {
            // Removes both compound drawables but keeps clearButton, so the icon can be shown
            // again later.
            configureClearButton(null, null)
        }
        field = value
    }

    /**
     * Uses the current end padding unless it is zero, in which case the 4 dp icon padding is used;
     * start padding follows the same rule below.
     */
    private fun getRightClearIconPadding(): Int = if(paddingEnd == 0){ clearIconPadding }else{ paddingEnd }

    private fun getLeftClearIconPadding(): Int = if(paddingStart == 0){ clearIconPadding }else{ paddingStart }

    private fun readXmlAttrs(attributeSet: AttributeSet){
        val a = context.theme.obtainStyledAttributes(attributeSet, R.styleable.CvEditText, 0, 0)
        // A missing attribute yields resource id 0, which counts as no icon on that side.
        val rightClearDrawable = a.getResourceId(R.styleable.CvEditText_rightClear, 0)
        val leftClearDrawable = a.getResourceId(R.styleable.CvEditText_leftClear, 0)
        if(rightClearDrawable == 0 && leftClearDrawable == 0){
            a.recycle()
            return
        }
        configureClearButton(if(leftClearDrawable == 0){ null }else{ leftClearDrawable }, if(rightClearDrawable == 0){ null }else{ rightClearDrawable })
        a.recycle()
    }

    /**
     * Loads each non-null resource, records its side in clearButton (the end side wins when both
     * are given), installs the icons and gives each side that has an icon non-zero padding.
     * Example: with paddingEnd 0 and only rightClearDrawable, end padding becomes clearIconPadding
     * and start padding stays as it was. Passing two nulls removes both icons.
     */
    fun configureClearButton(@DrawableRes leftClearDrawable: Int? = null, @DrawableRes rightClearDrawable: Int? = null){
        val leftSideClearDrawable = leftClearDrawable?.let{ context.getDrawable(it) }
        val rightSideClearDrawable = rightClearDrawable?.let{ context.getDrawable(it) }
        leftSideClearDrawable?.let { clearButton = Pair(Gravity.START, leftClearDrawable) }
        rightSideClearDrawable?.let { clearButton = Pair(Gravity.END, rightClearDrawable) }
        setCompoundDrawablesRelativeWithIntrinsicBounds(leftSideClearDrawable, null, rightSideClearDrawable, null)
        compoundDrawablePadding = clearIconPadding
        setPaddingRelative(
            if(leftSideClearDrawable == null){ paddingStart }else{ getLeftClearIconPadding() },
            paddingTop,
            if(rightSideClearDrawable == null){ paddingEnd }else{ getRightClearIconPadding() },
            paddingBottom
        )
    }

    /**
     * Always allows filtering, so suggestions can appear before anything is typed.
     */
    override fun enoughToFilter(): Boolean {
        return true
    }

    // Tapping the clear icon empties the text and keeps the keyboard open
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // Without a configured icon, or while disabled, touches go straight to the default
        // handling.
        if(clearButton == null || !isEnabled) return super.onTouchEvent(event)
        // Only the release of a touch is tested, and event is assumed non-null here.
        if(event!!.action == MotionEvent.ACTION_UP){
            val location = intArrayOf(0, 0)
            var leftButtonPressed = false
            var rightButtonPressed = false
            getLocationOnScreen(location)
            // Only one side is tested: when a left icon is present, the right icon is never
            // checked.
            if(compoundDrawables[0] != null){
                // The hit area runs from the view's left edge across the padding and the icon
                // width, over the full height. Example: a view at screen x 100 with 12 px padding
                // and a 24 px icon accepts rawX from 100 to 136.
                leftButtonPressed = (event.rawX >= location[0].toDouble()) && (event.rawX <= (location[0] + getLeftClearIconPadding() + compoundDrawables[0]!!.bounds.width()).toDouble()) && (event.rawY >= location[1].toDouble()) && (event.rawY <= (location[1] + height).toDouble())
            }else if(compoundDrawables[2] != null){
                // Mirror of the left case, measured back from the view's right edge on screen.
                rightButtonPressed = (event.rawX >= (location[0] + width).toDouble() - (getRightClearIconPadding() + compoundDrawables[2]!!.bounds.width())) && (event.rawX <= (location[0] + width).toDouble()) && (event.rawY >= location[1]) && (event.rawY <= location[1] + height)
            }
            if(leftButtonPressed || rightButtonPressed) {
                // With nothing to clear, the tap is handled normally instead of being consumed.
                if(text.isEmpty()){ return super.onTouchEvent(event) }
                setText("")
                ViewHelper.showKeyboardOn(this)
                return true
            }
        }
        return super.onTouchEvent(event)
    }

    fun hideSuggestionList(){
        dismissDropDown()
    }
}

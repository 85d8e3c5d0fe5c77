/*
 * Static helpers for views: opening and closing the soft keyboard, converting between dp and px,
 * measuring text and screen, reading the layout direction and navigation-bar size, and checking
 * whether the process is in the foreground. None of them keeps any state.
 */
package hu.belnenia.cvframeworklibrary.utility

import android.app.ActivityManager
import android.content.Context
import android.content.res.Resources
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import android.view.inputmethod.InputMethodManager

class ViewHelper {
    companion object {
        fun showKeyboardOn(view: View) {
            // The view takes focus first because showSoftInput opens the keyboard for the focused
            // view.
            view.requestFocus()
            val inputMethodManager = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
            inputMethodManager?.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
        }

        /**
         * Hides the keyboard and takes the focus off the view.
         */
        fun hideKeyboardOn(view: View) {
            val inputMethodManager = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
            inputMethodManager?.hideSoftInputFromWindow(view.windowToken, 0)
            view.clearFocus()
        }

        fun getSystemNavigationBarHeight(context: Context): Int {
            val resourceId = context.resources.getIdentifier("navigation_bar_height", "dimen", "android")
            // The id is 0 when the platform has no such dimen, so the result is 0.
            return if (resourceId > 0) context.resources.getDimensionPixelSize(resourceId) else 0
        }

        fun getScreenWidth(context: Context): Int = context.resources.displayMetrics.widthPixels

        /**
         * This uses the system density, not the view's, and truncates the result. For example, 4
         * dp at density 2.625 gives 10.5 px, so it returns 10.
         */
        fun dpToPixel(dp: Int): Int = (dp * Resources.getSystem().displayMetrics.density).toInt()

        /**
         * For example, 10 px at density 2.625 gives 3.8 dp, so it returns 3, and a round trip can
         * lose size.
         */
        fun pixelToDp(px: Int): Int = (px / Resources.getSystem().displayMetrics.density).toInt()

        /**
         * These are the tight bounds of the drawn glyphs, so the result depends on the text itself
         * and not only on the font.
         */
        fun getTextHeight(paint: Paint, text: String): Int = Rect().also { paint.getTextBounds(text, 0, text.length, it) }.height()

        fun getTextWidth(paint: Paint, text: String): Int = Rect().also { paint.getTextBounds(text, 0, text.length, it) }.width()

        fun isLayoutInRTLMode(context: Context): Boolean =
            context.resources.configuration.layoutDirection == View.LAYOUT_DIRECTION_RTL

        /**
         * True while the app's process is in the foreground (one of its screens is visible).
         */
        fun isAppRunning(context: Context): Boolean {
            // A missing service or a null process list gives false.
            val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager? ?: return false
            return activityManager.runningAppProcesses?.any {
                it.processName == context.packageName && it.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
            } == true
        }
    }
}

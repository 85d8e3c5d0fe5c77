/*
 * Shows a bottom sheet: a dimmed background view and a container whose child at index 1 is content
 * inflated from a layout resource. show() adds that content and, after its first layout, slides it
 * up from the bottom while fading the background in. hide() slides it back down, removes it and
 * makes the whole view GONE. switchLayout() swaps the content in place. Three flags keep calls
 * from overlapping, and the show and hide listeners are called when the matching animation ends.
 */
package hu.calreno.dkp.presentation.base.uicomponents

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewTreeObserver
import androidx.constraintlayout.widget.ConstraintLayout
import hu.calreno.dkp.R

class BottomSheetView : ConstraintLayout {

	/**
	 * Set to true as soon as the show animation starts, not when it ends, and set back to false
	 * only when the content has been removed.
	 */
	var isShowing = false
	private var showAnimationInProgress = false
	private var hideAnimationInProgress = false
	/**
	 * Points at the content at index 1 of clDialog; the animations move its y.
	 */
	var dialogContent: ConstraintLayout? = null
	private var showListener: ShowListener? = null
	private var hideListener: HideListener? = null

	/**
	 * Duration in milliseconds, used for both show and hide.
	 */
	private val ANIMATION_DURATION = 500L
	/**
	 * Once the background alpha reaches this value, the show animation stops raising it and the
	 * hide animation starts lowering it.
	 */
	private val MAX_ALPHA = 0.6f

	/**
	 * Each constructor inflates the same layout, starts hidden, and hides with animation when the
	 * background is tapped.
	 */
	constructor(context: Context) : super(context){
		inflate(context, R.layout.component_bottom_sheet_dialog, this)
		visibility = View.GONE
		findViewById<ConstraintLayout>(R.id.clDialogBackground).setOnClickListener {
			hide()
		}
	}

	constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
		inflate(context, R.layout.component_bottom_sheet_dialog, this)
		visibility = View.GONE
		findViewById<ConstraintLayout>(R.id.clDialogBackground).setOnClickListener {
			hide()
		}
	}


	constructor(context: Context, attrs: AttributeSet, defStyle: Int): super(context, attrs, defStyle){
		inflate(context, R.layout.component_bottom_sheet_dialog, this)
		visibility = View.GONE
		findViewById<ConstraintLayout>(R.id.clDialogBackground).setOnClickListener {
			hide()
		}
	}

	/**
	 * Replaces the current content at index 1 without animation; isShowing and the listeners are
	 * left alone.
	 */
	fun switchLayout(layout: Int): ConstraintLayout {
		val content = (inflate(context, layout, null) as ConstraintLayout).also {
			findViewById<ConstraintLayout>(R.id.clDialog).removeViewAt(1)
			findViewById<ConstraintLayout>(R.id.clDialog).addView(it)
			it.isClickable = true
			it.isFocusable = true
			it.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
			dialogContent = it
		}

		content.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
			override fun onGlobalLayout() {
				// Pins the content to the bottom once its height is known: with this view 1000 px
				// tall and content 300 px, y = 700.
				content.y = height.toFloat() - content.height
				content.viewTreeObserver.removeOnGlobalLayoutListener(this)

			}
		})

		return content
	}

	/**
	 * Returns the inflated content so the caller can fill it, or null while an animation runs or a
	 * sheet is already showing.
	 */
	fun show(layout: Int): ConstraintLayout? {
		if (showAnimationInProgress || hideAnimationInProgress || isShowing) {
			return null
		}

		visibility = View.VISIBLE
		// The background starts fully transparent and fades in with the slide.
		findViewById<ConstraintLayout>(R.id.clDialogBackground).alpha = 0f
		return (inflate(context, layout, null) as ConstraintLayout).also { content ->
			dialogContent = content
			findViewById<ConstraintLayout>(R.id.clDialog).addView(content)
			content.isClickable = true
			content.isFocusable = true
			content.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
		}.also {
			// Heights are zero until layout has run, so the animation waits for the first global
			// layout and then removes the listener so it runs once.
			it.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
				override fun onGlobalLayout() {
					dialogContent!!.y = height.toFloat()

					ValueAnimator.ofFloat(1f, 0f).apply {
						addUpdateListener {
							val value = it.animatedValue as Float
							// The value goes from 1 to 0: with container 1000 and content 400, y
							// moves from 1000 (just below) to 600 (resting on the bottom).
							dialogContent!!.y = (value * dialogContent!!.height) + (findViewById<ConstraintLayout>(R.id.clDialog).height - dialogContent!!.height)
							// The alpha follows 1 - value only while it is under MAX_ALPHA, so it
							// ends at about 0.6, or slightly above it if a single frame steps
							// past.
							if(findViewById<ConstraintLayout>(R.id.clDialogBackground).alpha < MAX_ALPHA) {
								findViewById<ConstraintLayout>(R.id.clDialogBackground).alpha = 1 - value
							}
						}
						addListener(object : AnimatorListenerAdapter() {
							override fun onAnimationStart(animation: Animator) {
								super.onAnimationStart(animation)
								showAnimationInProgress = true
							}

							override fun onAnimationEnd(animation: Animator) {
								super.onAnimationEnd(animation)
								showAnimationInProgress = false
								showListener?.onShow()
							}
						})
						duration = ANIMATION_DURATION
						start()
					}

					isShowing = true
					dialogContent!!.viewTreeObserver.removeOnGlobalLayoutListener(this)
				}
			})
		}
	}

	/**
	 * Passing false skips the animation and removes the content at once.
	 */
	fun hide(isAnimating: Boolean = true) {
		if(isAnimating) {
			// A child count below 2 means no content is attached, so there is nothing to hide.
			if (showAnimationInProgress || hideAnimationInProgress || findViewById<ConstraintLayout>(R.id.clDialog).childCount < 2) {
				return
			}

			ValueAnimator.ofFloat(0f, 1f).apply {
				addUpdateListener {
					val value = it.animatedValue as Float
					// The value goes from 0 to 1: with container 1000 and content 400, y moves
					// from 600 to 1600, well out of view.
					dialogContent!!.y = (value * (findViewById<ConstraintLayout>(R.id.clDialog).height)) + (findViewById<ConstraintLayout>(R.id.clDialog).height - dialogContent!!.height)
					val alphaValue = 1 - value
					// The background keeps its shown alpha until 1 - value drops under MAX_ALPHA,
					// then fades to 0.
					if(alphaValue < MAX_ALPHA){
						findViewById<ConstraintLayout>(R.id.clDialogBackground).alpha = alphaValue
					}
				}
				duration = ANIMATION_DURATION
				addListener(object : AnimatorListenerAdapter() {
					override fun onAnimationStart(animation: Animator) {
						super.onAnimationStart(animation)
						hideAnimationInProgress = true
					}

					override fun onAnimationEnd(animation: Animator) {
						// Cleanup runs in the same order as the branch without animation, so
						// either path leaves the same state.
						findViewById<ConstraintLayout>(R.id.clDialog).removeViewAt(1)
						visibility = View.GONE
						findViewById<ConstraintLayout>(R.id.clDialogBackground).alpha = 0f
						isShowing = false
						hideAnimationInProgress = false
						hideListener?.onHide()

					}
				})
				start()
			}
		} else if (!hideAnimationInProgress && findViewById<ConstraintLayout>(R.id.clDialog).childCount > 1) {
			// Removes the content and notifies the listener at once, unless no content is shown or
			// a running hide animation already removes it.
			dialogContent!!.y = findViewById<ConstraintLayout>(R.id.clDialog).height.toFloat()
			findViewById<ConstraintLayout>(R.id.clDialog).removeViewAt(1)
			visibility = View.GONE
			findViewById<ConstraintLayout>(R.id.clDialogBackground).alpha = 0f
			isShowing = false
			hideAnimationInProgress = false
			hideListener?.onHide()
		}

	}

	fun setHideListener(listener: HideListener) {
		hideListener = listener
	}

	fun setShowListener(listener: ShowListener) {
		showListener = listener
	}

	interface ShowListener {
		fun onShow()
	}

	interface HideListener {
		fun onHide()
	}
}

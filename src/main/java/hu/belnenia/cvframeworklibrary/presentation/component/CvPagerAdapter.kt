/*
 * Supplies a fixed number of ViewPager2 pages, each a new instance of one CvFragment class, and
 * lets a caller obtain the fragment of a given page. getFragmentAt hands over an existing fragment
 * at once. Otherwise it records a single pending request, which createFragment fulfils once the
 * created fragment reports that it is initialized.
 */
package hu.belnenia.cvframeworklibrary.presentation.component

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.viewpager2.adapter.FragmentStateAdapter
import hu.belnenia.cvframeworklibrary.presentation.base.CvActivity
import hu.belnenia.cvframeworklibrary.presentation.base.CvFragment
import kotlin.reflect.KClass
import kotlin.reflect.full.createInstance

@Suppress("unused")
open class CvPagerAdapter(
    private val fragmentManager: FragmentManager, private val numberOfPage: Int, parent: CvActivity, private val fragment: KClass<CvFragment>): FragmentStateAdapter(fragmentManager, parent.lifecycle) {

    private var requestedFragmentInstancePosition: Int? = null
        private var fragmentInstanceListener: ((CvFragment)->Unit)? = null

        fun getFragmentAt(position: Int, instanceListener: (fragment: CvFragment)->Unit){
            // FragmentStateAdapter tags its fragments "f" followed by the item id, which by
            // default equals the position.
            val existingFragment = fragmentManager.findFragmentByTag("f$position")
            if(existingFragment != null) {
                instanceListener.invoke(existingFragment as CvFragment)
            } else {
                // Only one request is kept; a later call made before creation replaces the earlier
                // one.
                fragmentInstanceListener = instanceListener
                requestedFragmentInstancePosition = position
            }
        }

        override fun getItemCount(): Int = numberOfPage

        override fun createFragment(position: Int): Fragment {
            return if(requestedFragmentInstancePosition != null && requestedFragmentInstancePosition == position) {
                // Uses the class's parameterless constructor through reflection, which fails if
                // the class has none.
                fragment.createInstance().also {
                    it.setOnInitializedListener(object: CvFragment.OnInitializedListener{
                        override fun onInitialized() {
                            fragmentInstanceListener?.invoke(it)
                            // Clearing after delivery makes the callback one-shot, so fragments
                            // created later at that position are plain instances.
                            fragmentInstanceListener = null
                            requestedFragmentInstancePosition = null
                        }
                    })
                }
            } else {
                fragment.createInstance()
            }
        }
    }

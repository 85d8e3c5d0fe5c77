package hu.belnenia.cvframeworklibrary.presentation.component.list

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * Generic abstract adapter class which you can use with [CvRecyclerView]
 * HOW TO USE:
 * 1.-Create your own ViewHolder class, inner class of your List adapter which extends [CvListAdapter]
 *     Example:
 *         inner class CvTestListItemViewHolder(itemView: View) : CvListAdapter.BaseViewHolder(itemView) {
 *             init {
 *                 // Item initalization ...
 *             }
 *             // Item listener method ...
 *         }
 * 2.-Override the methods wich you need at [onBindViewHolder] method:
 *         override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
 *              when(holder) {
 *                  is CvTestListItemViewHolder -> {
 *                      // ...
 *                  }
 *              }
 *         }
 * 3.-Override the methods wich you need in your own adapter class:
 *         getLayout() / getView(context: Context)                            // Method 1
 *         getSeparatorLayout() / getSeparatorView(context: Context)          // Method 2
 *      Method 1 is for List item's layout, method 2 is for the separator's layout
 * 4.-Call the setAdapterList(list: ArrayList<Any>) method to set the list of elements,
 *    and call at least [notifyDataSetChanged] method in order to refresh the list.
 */
@Suppress("UNCHECKED_CAST")
abstract class CvListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        const val LIST_ITEM = 0
        const val SEPARATOR = 1
    }

    /**
     * Set from the first ViewHolder's item view, so reading it before any holder has been created
     * throws UninitializedPropertyAccessException.
     */
    protected lateinit var context: Context

    private var list: ArrayList<Any?> = ArrayList()

    fun <T> setAdapterList(list: ArrayList<T>) {
        // The cast is unchecked and the caller's list is stored by reference, so later changes to
        // it show up here only after a notify call.
        this.list = list as ArrayList<Any?>
    }

    val adapterList: ArrayList<Any?>
        get() = this.list

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Fails only when neither item nor separator has a source; a missing source for a single
        // type is caught per branch below.
        if (getLayout() == 0 && getView(parent.context) == null &&
            getSeparatorLayout() == 0 && getSeparatorView(parent.context) == null) {
            throw Exception("You need to call one of the following methods: " +
                    "getLayout(), getSeparatorLayout(), getView(context: Context), getSeparatorView(context: Context)")
        }

        return when (viewType) {
            SEPARATOR -> {
                // A null entry in the list with no separator source configured ends up here.
                if (getSeparatorLayout() == 0 && getSeparatorView(parent.context) == null) {
                    throw Exception(
                        "List item's data is null, you need to call one of the following methods: " +
                                "getSeparatorLayout(), getSeparatorView(context: Context)")
                }
                // A custom view takes precedence over the layout resource when both are provided.
                val view = if (getSeparatorView(parent.context) != null) {
                    getSeparatorView(parent.context) ?: throw NullPointerException()
                } else {
                    LayoutInflater.from(parent.context)
                        .inflate(getSeparatorLayout(), parent, false)
                }
                BaseViewHolder(view)
            }
            else -> {
                if (getLayout() == 0 && getView(parent.context) == null) {
                    throw Exception("You need to call one of the following methods: " +
                            "getLayout(), getView(context: Context)")
                }
                val view = if (getView(parent.context) != null) {
                    getView(parent.context) ?: throw NullPointerException()
                } else {
                    LayoutInflater.from(parent.context)
                        .inflate(getLayout(), parent, false)
                }
                BaseViewHolder(view)
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        val item = adapterList[position]
        // Null entries mark separators, so a list such as [a, null, b] renders item, separator,
        // item.
        return if (item == null) SEPARATOR else LIST_ITEM
    }

    override fun getItemCount(): Int = list.size

    open fun getLayout(): Int { return 0 }

    open fun getView(context: Context): View? { return null }

    open fun getSeparatorLayout(): Int { return 0 }

    open fun getSeparatorView(context: Context): View? { return null }

    open inner class BaseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        init {
            // Any holder created here or in a subclass refreshes the shared context.
            context = itemView.context
        }

    }

}

package hu.belnenia.cvframeworklibrary.presentation.component.list

import android.content.Context
import android.content.res.AssetManager
import android.content.res.Resources
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import hu.belnenia.cvframeworklibrary.R

/**
 * RecyclerView which allows you to set a custom background for the empty list state and the list
 * which will show when there are elements in the list.
 * Takes an adapter which is required to extend CvListAdapter class.
 * Takes an optional LayoutManager, which is only set on the list when one is given.
 * After configuring it, the RecyclerView will manage the visibility and the background of the empty list state,
 * and the list visibility and background.
 */
open class CvRecyclerView: ConstraintLayout {

    private var attrs: AttributeSet? = null

    private val clEmptyList
        get() = findViewById<ConstraintLayout>(R.id.clEmptyList)

    private val tvEmptyList
        get() = findViewById<TextView>(R.id.tvEmptyList)

    private val recyclerView
        get() = findViewById<RecyclerView>(R.id.recyclerView)

    private val clCvRecyclerParent
        get() = findViewById<ConstraintLayout>(R.id.clCvRecyclerParent)

    private var adapter: CvListAdapter? = null

    private var listBackground: Int? = null

    private var emptyListBackground: Int? = null

    constructor(context: Context) : super(context) {
        inflate(context, R.layout.component_cv_list_view, this)
        if (attrs != null) readXmlAttrs(attrs!!)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        inflate(context, R.layout.component_cv_list_view, this)
        readXmlAttrs(attrs)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        inflate(context, R.layout.component_cv_list_view, this)
        if (this.attrs != null) readXmlAttrs(this.attrs!!)
        this.attrs = attrs
        readXmlAttrs(attrs)
    }

    /**
     * Reads the custom xml attributes and sets the received values
     */
    private fun readXmlAttrs(attrs: AttributeSet) {
        val typedArray = context.theme.obtainStyledAttributes(attrs, R.styleable.CvRecyclerView, 0, 0)
        val emptyListTitle = typedArray.getString(R.styleable.CvRecyclerView_emptyListTitle)
        emptyListTitle?.let { tvEmptyList?.text = emptyListTitle }
        try {
            // -1 means the attribute is absent; the same rule is used for each attribute below.
            val emptyListLayout = typedArray.getResourceId(R.styleable.CvRecyclerView_emptyListLayout, -1)
            if (emptyListLayout != -1) {
                View.inflate(context, emptyListLayout, clEmptyList)
                // The tag records that a custom empty layout was inflated, so refreshList can show
                // it again without a layout argument.
                clEmptyList?.tag = emptyListLayout
            }
            val titleTextColor = typedArray.getResourceId(R.styleable.CvRecyclerView_emptyListTitleTextColor, -1)
            // getDimension already returns pixels, hence COMPLEX_UNIT_PX below to avoid scaling
            // twice.
            val titleTextSize = typedArray.getDimension(R.styleable.CvRecyclerView_emptyListTitleTextSize, -1f)
            if (titleTextColor != -1) tvEmptyList?.setTextColor(ContextCompat.getColor(context, titleTextColor))
            if (titleTextSize != -1f) tvEmptyList?.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize)
            val listBackground = typedArray.getResourceId(R.styleable.CvRecyclerView_listBackground, -1)
            if (listBackground != -1) {
                // Kept so refreshList can restore it after the empty-state background has been
                // applied.
                this.listBackground = listBackground
                setBackground(listBackground)
            }
            val emptyListBackground = typedArray.getResourceId(R.styleable.CvRecyclerView_emptyListBackground, -1)
            // Only stored; it is applied the first time refreshList receives an empty list.
            if (emptyListBackground != -1) this.emptyListBackground = emptyListBackground
            // Missing padding falls back to 0, e.g. only listPaddingTop="8dp" at density 2 gives
            // padding (0, 16, 0, 0).
            val paddingTop = typedArray.getDimension(R.styleable.CvRecyclerView_listPaddingTop, -1f).toInt()
            val paddingBottom = typedArray.getDimension(R.styleable.CvRecyclerView_listPaddingBottom, -1f).toInt()
            val paddingStart = typedArray.getDimension(R.styleable.CvRecyclerView_listPaddingStart, -1f).toInt()
            val paddingEnd = typedArray.getDimension(R.styleable.CvRecyclerView_listPaddingEnd, -1f).toInt()
            recyclerView.setPadding(
                if (paddingStart == -1) 0 else paddingStart,
                if (paddingTop == -1) 0 else paddingTop,
                if (paddingEnd == -1) 0 else paddingEnd,
                if (paddingBottom == -1) 0 else paddingBottom)
        } catch (e: Exception) {
            // Attributes after the failing one are left unapplied, but the array is still recycled
            // below.
            e.printStackTrace()
        }
        typedArray.recycle()
    }

    /**
     * Setup the RecyclerView's configuration
     * @param adapter: CvListAdapter
     * @param layoutManager: RecyclerView.LayoutManager -> by default null, only set on the list when not null
     */
    open fun configure(adapter: CvListAdapter, layoutManager: RecyclerView.LayoutManager? = null) {
        this.adapter = adapter
        // With null, any layout manager already on the list (e.g. from XML) is kept.
        layoutManager?.let { recyclerView.layoutManager = it }
        recyclerView.adapter = this.adapter
    }

    open fun setEmptyListTitleFontFamily(fontFamilyPath: String, assets: AssetManager) {
        tvEmptyList?.typeface = Typeface.createFromAsset(assets, fontFamilyPath)
    }

    open fun scrollTo(position: Int) {
        recyclerView.scrollToPosition(position)
    }

    /**
     * Updates a list item's data, call only when you are working with list items not with separators
     * @param position: Int -> Indicates which element of the list wants to update
     * @param payload: Any? -> The new item object
     */
    open fun refreshItem(position: Int, payload: Any? = null) {
        // Throws NullPointerException if configure has not been called first.
        adapter!!.notifyItemChanged(position, payload)
    }

    /**
     * Updates a list item's position inside the list
     * @param fromPosition: Int -> Actual position of the item we want to move
     * @param toPosition: Int -> The position which we want to put the element
     */
    open fun refreshItemPosition(fromPosition: Int, toPosition: Int) {
        adapter!!.notifyItemMoved(fromPosition, toPosition)
    }

    /**
     * Refreshes the whole list with the new data.
     * @param list:ArrayList<T> -> The new list we want to set in the adapter
     * @param emptyListTitle:String? -> Empty list's title text, you can set it at the previous setup of the method
     * @param emptyListLayout:Int? -> Empty list's layout resource
     */
    open fun <T> refreshList(list: ArrayList<T>, emptyListTitle: String? = null, emptyListLayout: Int? = null) {
        // An empty list is never handed to the adapter; the adapter keeps its previous data and
        // the list is only hidden.
        if (list.isNotEmpty()) {
            if (listBackground != null) setBackground(listBackground!!)
            tvEmptyList?.visibility = View.GONE
            clEmptyList?.visibility = View.GONE
            recyclerView.visibility = View.VISIBLE
            adapter!!.setAdapterList(list)
            adapter!!.notifyDataSetChanged()
        } else {
            if (emptyListBackground != null) setBackground(emptyListBackground!!)
            recyclerView.visibility = View.GONE
            // Priority: explicit layout, then the layout from XML, then an explicit title, then
            // the existing title text; if none apply, the empty-state views keep their current
            // visibility.
            when {
                emptyListLayout != null -> {
                    tvEmptyList?.visibility = View.GONE
                    clEmptyList?.visibility = View.VISIBLE
                    clEmptyList?.removeAllViews()
                    View.inflate(context, emptyListLayout, clEmptyList)
                }
                clEmptyList?.tag != null -> {
                    tvEmptyList?.visibility = View.GONE
                    clEmptyList?.visibility = View.VISIBLE
                }
                emptyListTitle != null -> {
                    clEmptyList?.visibility = View.GONE
                    tvEmptyList?.visibility = View.VISIBLE
                    tvEmptyList?.text = emptyListTitle
                }
                tvEmptyList?.text.toString().isNotBlank() -> {
                    clEmptyList?.visibility = View.GONE
                    tvEmptyList?.visibility = View.VISIBLE
                }
            }
        }
    }

    private fun setBackground(resourceId: Int) {
        try {
            // getColor throws NotFoundException when the id is not a color, so the id is then
            // treated as a drawable or other background resource.
            clCvRecyclerParent.setBackgroundColor(ContextCompat.getColor(context, resourceId))
        } catch (e: Resources.NotFoundException) {
            clCvRecyclerParent.setBackgroundResource(resourceId)
        }
    }
}

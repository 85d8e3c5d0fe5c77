/*
 * Renders a mixed list of measurement rows and date-separator rows. getItemViewType picks the row
 * kind: an item whose measurementModel is null becomes a separator. onCreateViewHolder inflates
 * the matching layout, and onBindViewHolder fills it according to the model subtype and routes
 * click and long click to the presenter. Both holder classes write the adapter's shared context
 * when they are built, and binding reads that context for drawables and time formatting, so a
 * holder must be created before any bind.
 */
package hu.calreno.dkp.presentation.measurement.list

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import hu.belnenia.cvframeworklibrary.presentation.component.list.CvListAdapter
import hu.calreno.dkp.R
import hu.calreno.dkp.enums.BloodSugarLevel
import hu.calreno.dkp.model.BloodSugarMeasurementModel
import hu.calreno.dkp.model.CarbohydrateMeasurementModel
import hu.calreno.dkp.model.InsulinMeasurementModel
import hu.calreno.dkp.model.MeasurementListViewModel
import hu.calreno.dkp.model.NoteMeasurementModel
import hu.calreno.dkp.presentation.base.BaseActivity
import hu.calreno.dkp.util.IDateHelper
import hu.calreno.dkp.util.IFormatter
import hu.calreno.dkp.util.MeasurementHelper

class MeasurementListAdapter(private val measurementListPresenter: IMeasurementListPresenter, private val formatter: IFormatter, private val parent: BaseActivity) : CvListAdapter(), IDateHelper {

    /**
     * Values returned by getItemViewType; onCreateViewHolder only checks for MEASUREMENT_ELEMENT
     * and treats every other value as a separator.
     */
    companion object {
        const val MEASUREMENT_ELEMENT = 0
        const val MEASUREMENT_DATE_SEPARATOR = 1
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Every entry in adapterList must be a MeasurementListViewModel, or this cast throws
        // ClassCastException.
        val item = adapterList[position] as MeasurementListViewModel
        val measurementModel = item.measurementModel
        if (holder is MeasurementViewHolder) {
            // Bind data
            if (measurementModel is BloodSugarMeasurementModel) {
                // Blood sugar rows show a coloured dot instead of the time. bloodSugar is
                // force-unwrapped here, so a null value throws.
                holder.listItem.findViewById<View>(R.id.viRound).visibility = View.VISIBLE
                // The dot colour follows the level: NORMAL gives green, LOW gives red and HIGH
                // gives blue.
                holder.listItem.findViewById<View>(R.id.viRound).background =
                        context.getDrawable(
                                when (MeasurementHelper.getBloodSugarLevel(measurementModel.bloodSugar!!)) {
                                    BloodSugarLevel.NORMAL -> R.drawable.green_round
                                    BloodSugarLevel.LOW -> R.drawable.red_round
                                    BloodSugarLevel.HIGH -> R.drawable.blue_round
                                })
                holder.listItem.findViewById<TextView>(R.id.tvMeaseurementDate).visibility = View.GONE
                holder.listItem.findViewById<TextView>(R.id.tvMeasurementValue).text = formatter.getBloodSugarString(parent.applicationContext, measurementModel.bloodSugar)
                // The logo appears only for readings that carry a device model.
                holder.listItem.findViewById<ImageView>(R.id.ivAccuChekLogo).visibility = if (measurementModel.accuChekDeviceModel != null) View.VISIBLE else View.GONE
                holder.listItem.findViewById<ImageView>(R.id.ivArrow).visibility = View.VISIBLE
                holder.listItem.findViewById<ImageView>(R.id.ivArrow).setImageResource(R.drawable.ic_arrow_yellow_right)
            } else if (measurementModel is CarbohydrateMeasurementModel) {
                // Holders are recycled between row types, so each branch sets the visibility of
                // the shared views itself rather than relying on the layout defaults.
                holder.listItem.findViewById<View>(R.id.viRound).visibility = View.GONE
                holder.listItem.findViewById<TextView>(R.id.tvMeaseurementDate).visibility = View.VISIBLE
                // With a null measurementDate the safe call yields null, which leaves the time
                // text empty.
                holder.listItem.findViewById<TextView>(R.id.tvMeaseurementDate).text = measurementModel.measurementDate?.formatHourMinute(context)
                holder.listItem.findViewById<TextView>(R.id.tvMeasurementValue).text = formatter.getCarbohydrateString(parent.applicationContext, measurementModel.gramm)
                holder.listItem.findViewById<ImageView>(R.id.ivAccuChekLogo).visibility = View.GONE
                holder.listItem.findViewById<ImageView>(R.id.ivArrow).setImageResource(R.drawable.ic_arrow_blue_right)
            } else if (measurementModel is InsulinMeasurementModel) {
                holder.listItem.findViewById<View>(R.id.viRound).visibility = View.GONE
                holder.listItem.findViewById<TextView>(R.id.tvMeaseurementDate).visibility = View.VISIBLE
                holder.listItem.findViewById<TextView>(R.id.tvMeaseurementDate).text = measurementModel.measurementDate?.formatHourMinute(context)
                // The insulin amount passed to the formatter comes from the milliliter field.
                holder.listItem.findViewById<TextView>(R.id.tvMeasurementValue).text = formatter.getInsulinString(parent.applicationContext, measurementModel.milliliter)
                holder.listItem.findViewById<ImageView>(R.id.ivAccuChekLogo).visibility = View.GONE
                holder.listItem.findViewById<ImageView>(R.id.ivArrow).setImageResource(R.drawable.ic_arrow_blue_right)
            } else if (measurementModel is NoteMeasurementModel) {
                holder.listItem.findViewById<View>(R.id.viRound).visibility = View.GONE
                holder.listItem.findViewById<TextView>(R.id.tvMeaseurementDate).visibility = View.GONE
                // Note rows reuse the value field for the note text and show neither a dot nor a
                // time.
                holder.listItem.findViewById<TextView>(R.id.tvMeasurementValue).text = measurementModel.note
                holder.listItem.findViewById<ImageView>(R.id.ivAccuChekLogo).visibility = View.GONE
                holder.listItem.findViewById<ImageView>(R.id.ivArrow).visibility = View.VISIBLE
                holder.listItem.findViewById<ImageView>(R.id.ivArrow).setImageResource(R.drawable.ic_arrow_blue_right)
            }
            // Set listeners
            holder.listItem.setOnLongClickListener {
                // The force unwrap holds because getItemViewType only assigns this holder type to
                // items with a non-null measurementModel.
                measurementListPresenter.showDeleteConfirmDialog(measurementModel!!)
                true
            }
            holder.listItem.setOnClickListener {
                measurementListPresenter.measurementClicked(measurementModel!!)
            }
        } else if (holder is MeasurementSeparatorViewHolder) {
            // Bind data
            val tvDate = holder.listItem.findViewById<TextView>(R.id.tvDate)
            // For every separator, the drop icon depends on adapterList[1], the list's second
            // entry, whatever the separator's own position. With fewer than two entries this
            // lookup throws IndexOutOfBoundsException.
            val secondItem = adapterList[1] as MeasurementListViewModel
            holder.listItem.findViewById<ImageView>(R.id.ivDrop).visibility = if (secondItem.measurementModel is BloodSugarMeasurementModel) View.VISIBLE else View.GONE
            // A null dateSeparator leaves the date text empty.
            tvDate.text = item.dateSeparator?.formatYearMonthDate()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view: View
        return when {
            // Any view type other than MEASUREMENT_ELEMENT gets the separator layout. Each view is
            // inflated with attachToRoot false because RecyclerView attaches it itself.
            viewType != MEASUREMENT_ELEMENT -> {
                view = LayoutInflater.from(parent.context).inflate(R.layout.component_measurement_list_date_separator, parent, false)
                MeasurementSeparatorViewHolder(view)
            }
            else -> {
                view = LayoutInflater.from(parent.context).inflate(R.layout.component_measurement_list_item, parent, false)
                MeasurementViewHolder(view)
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        val item = adapterList[position] as MeasurementListViewModel
        // The presence of a model alone decides the row kind. For example, an item holding only a
        // dateSeparator yields 1 and is drawn as a separator.
        return if (item.measurementModel != null) MEASUREMENT_ELEMENT else MEASUREMENT_DATE_SEPARATOR
    }

    inner class MeasurementViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Stores this view's context in the adapter-wide property, which onBindViewHolder uses.
         * The most recently created holder sets the value.
         */
        init {
            context = itemView.context
        }

        val listItem: View = itemView
    }

    inner class MeasurementSeparatorViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Does the same as the item holder, so either holder kind can supply the context used by
         * binding.
         */
        init {
            context = itemView.context
        }

        val listItem: View = itemView
    }
}

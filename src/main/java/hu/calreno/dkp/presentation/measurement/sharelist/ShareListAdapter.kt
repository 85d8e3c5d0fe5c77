/*
 * Binds each imported user to a row showing the name. Tapping the row calls
 * importedMeasurementSelected, and the bin icon calls deleteImportedData on the presenter.
 */
package hu.calreno.dkp.presentation.measurement.sharelist

import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import hu.belnenia.cvframeworklibrary.presentation.component.list.CvListAdapter
import hu.calreno.dkp.R
import hu.calreno.dkp.model.UserIdNameModel

class ShareListAdapter(private val shareListPresenter: IShareListPresenter) : CvListAdapter() {

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemContainer = holder.itemView
        // The cast assumes every list item is a UserIdNameModel, as showSharedMeasurements
        // delivers.
        val item = adapterList[position] as UserIdNameModel
        val name = itemContainer.findViewById<TextView>(R.id.tvName)
        name.text = item.userName

        itemContainer.setOnClickListener { shareListPresenter.importedMeasurementSelected(item) }
        itemContainer.findViewById<ImageView>(R.id.ivRecycleBin).setOnClickListener {shareListPresenter.deleteImportedData(item)}
    }

    override fun getLayout(): Int = R.layout.component_imported_measurement
}

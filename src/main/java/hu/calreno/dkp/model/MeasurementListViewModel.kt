/*
 * List row with an optional measurement and optional date separator.
 */
package hu.calreno.dkp.model

import java.util.Date

data class MeasurementListViewModel(
        val measurementModel: MeasurementModel? = null,
        val dateSeparator: Date? = null
)

package hu.calreno.dkp.model

import androidx.room.ColumnInfo

/**
 * One owner of stored measurements; also the row MeasurementDAO.getSharedMeasurementUserNames reads.
 */
class UserIdNameModel {
    @ColumnInfo(name = "USER_ID")
    var userId: String? = null

    @ColumnInfo(name = "USER_NAME")
    var userName: String? = null
}

/*
 * Reads, deletes and upserts stored measurement rows through a DAO that is fetched lazily and
 * cached. Only some calls run inside the inherited execute block. Queries and deletes pick a DAO
 * method by which of user id and type are given, and pass the type as its enum ordinal.
 * Blood-sugar rows keep their model as JSON, so device sync, id backfill and serial filtering
 * decode that JSON, trying the current date format first and a legacy one second. Each upsert path
 * collects its rows into one list and writes them with insertOrUpdateMeasurementList.
 */
package hu.calreno.dkp.repository.measurement

import hu.belnenia.cvframeworklibrary.repository.CvRepository
import hu.belnenia.cvframeworklibrary.utility.JSONHelper
import hu.calreno.dkp.enums.MeasurementType
import hu.calreno.dkp.model.BloodSugarDatabaseModel
import hu.calreno.dkp.model.BloodSugarMeasurementModel
import hu.calreno.dkp.model.IModelConverter
import hu.calreno.dkp.model.MeasurementModel
import hu.calreno.dkp.model.UserIdNameModel
import hu.calreno.dkp.repository.base.DkpDatabase
import hu.calreno.dkp.repository.base.tables.Measurement
import hu.calreno.dkp.util.IDateHelper
import org.koin.core.inject
import java.util.UUID

class MeasurementRepository :
    CvRepository(),
    IMeasurementRepository,
    IModelConverter {
    /**
     * Null until the first getMeasurementDAO call, which then fills it for later calls.
     */
    private var measurementDAO: MeasurementDAO? = null
    private val jsonHelper: JSONHelper by inject()

    override fun getMeasurements(
        userId: String?,
        type: MeasurementType?
    ) = if (type != null && userId != null) {
        // Both filters given selects the combined query; the chain then narrows to type only, user
        // only, and finally every row when both are null. The as? cast gives null rather than
        // throwing when the result is not an ArrayList.
        execute { getMeasurementDAO()!!.getMeasurementsByTypeAndUserId(userId, type.ordinal) } as? ArrayList<Measurement>
    } else if (type != null) {
        execute { getMeasurementDAO()!!.getMeasurementsByType(type.ordinal) } as? ArrayList<Measurement>
    } else if (userId != null) {
        execute { getMeasurementDAO()!!.getMeasurementsByUserId(userId) } as? ArrayList<Measurement>
    } else {
        execute { getMeasurementDAO()!!.getAllMeasurements() } as? ArrayList<Measurement>
    }

    override fun deleteMeasurements(
        userId: String?,
        type: MeasurementType?
    ) {
        // Follows the same selection order as getMeasurements, so passing two nulls deletes every
        // stored measurement.
        if (type != null && userId != null) {
            execute { getMeasurementDAO()!!.deleteMeasurementsByTypeAndUserId(userId, type.ordinal) }
        } else if (type != null) {
            execute { getMeasurementDAO()!!.deleteMeasurementsByType(type.ordinal) }
        } else if (userId != null) {
            execute { getMeasurementDAO()!!.deleteMeasurementsByUserId(userId) }
        } else {
            execute { getMeasurementDAO()!!.deleteAllMeasurements() }
        }
    }

    override fun deleteMeasurementsById(ids: List<Long>) {
        execute { getMeasurementDAO()!!.deleteMeasurementsById(ids) }
    }

    override fun updateMeasurements(list: ArrayList<Measurement>) {
        // Reads stored rows with getMeasurements' default arguments and matches incoming rows
        // against them by measurementId.
        val databaseMeasurements = getMeasurements()
        val insertMeasurementModels = ArrayList<Measurement>()
        list.forEach { databaseModel ->
            val foundDatabaseModel = databaseMeasurements?.firstOrNull {
                it.measurementId == databaseModel.measurementId
            }
            if (foundDatabaseModel != null) {
                // Copying the incoming values onto the stored object means the row written back
                // keeps the stored object's other fields.
                foundDatabaseModel.run {
                    measurementJson = databaseModel.measurementJson
                    userName = databaseModel.userName
                    measurementId = databaseModel.measurementId
                }
                insertMeasurementModels.add(foundDatabaseModel)
            } else {
                insertMeasurementModels.add(databaseModel)
            }
        }
        if (insertMeasurementModels.isNotEmpty()) {
            execute { getMeasurementDAO()!!.insertOrUpdateMeasurementList(insertMeasurementModels) }
        }
    }

    override fun insertOrUpdateAccuChekMeasurement(deviceMeasurementList: List<BloodSugarMeasurementModel>, serialNumber: String?) {
        // serialNumber must be non-null. Candidates are the stored blood-sugar rows whose device
        // serial equals it or is "-1".
        val databaseBloodMeasurementModels = getDeviceBloodMeasurementModels(serialNumber!!)
        val insertMeasurementModels = ArrayList<Measurement>()
        deviceMeasurementList.forEach { measurementModel ->
            // Match by device sequence number, or by value and date for entries with an unknown ("-1") device serial
            val foundDatabaseModel =
                databaseBloodMeasurementModels.firstOrNull { databaseModel ->
                    if (databaseModel.bloodMeasurementModel.accuChekDeviceModel != null &&
                        databaseModel.bloodMeasurementModel.accuChekDeviceModel?.sequenceNumber ==
                        measurementModel.accuChekDeviceModel?.sequenceNumber
                    ) {
                        // Equal here also covers both sequence numbers being null, provided the
                        // stored row has a device model.
                        true
                    } else {
                        databaseModel.bloodMeasurementModel.accuChekDeviceModel?.deviceSerialNumber ==
                            "-1" &&
                            databaseModel.bloodMeasurementModel.bloodSugar ==
                            measurementModel.bloodSugar &&
                            databaseModel.bloodMeasurementModel.measurementDate ==
                            measurementModel.measurementDate
                    }
                }
            // An unmatched reading becomes a new row with no database id. A matched one gets the
            // device values copied in and is re-serialized with the stored row's dataBaseId.
            if (foundDatabaseModel == null) {
                insertMeasurementModels.add(
                    measurementModel.toMeasurement(
                        jsonHelper =
                            jsonHelper
                    )
                )
            } else {
                foundDatabaseModel.bloodMeasurementModel.apply {
                    bloodSugar = measurementModel.bloodSugar
                    measurementDate = measurementModel.measurementDate
                    modifyDate = measurementModel.modifyDate
                    accuChekDeviceModel = measurementModel.accuChekDeviceModel
                }
                insertMeasurementModels.add(
                    foundDatabaseModel.bloodMeasurementModel.toMeasurement(
                        jsonHelper =
                            jsonHelper,
                        databaseId = foundDatabaseModel.dataBaseId
                    )
                )
            }
        }
        if (insertMeasurementModels.isNotEmpty()) {
            execute { getMeasurementDAO()?.insertOrUpdateMeasurementList(insertMeasurementModels) }
        }
    }

    /**
     * Runs one DAO existence check per enum constant, so the returned list follows enum
     * declaration order.
     */
    override fun getAvailableMeasurementType(userId: String?) = ArrayList<MeasurementType>().apply {
        MeasurementType.values().forEach { measurementType ->
            if (getMeasurementDAO()!!.isAnyMeasurement(measurementType, userId)) {
                add(measurementType)
            }
        }
    }

    override fun deleteMeasurement(measurement: MeasurementModel) {
        getMeasurementDAO()!!.deleteMeasurementByMeasurementId(measurement.id)
    }

    /**
     * The cast assumes the DAO result is an ArrayList and throws if it is not.
     */
    override fun getSharedMeasurementUserNames(myUserId: String) = getMeasurementDAO()!!.getSharedMeasurementUserNames(myUserId) as ArrayList<UserIdNameModel>

    override fun hasAnyMeasurement(): Boolean = getMeasurementDAO()!!.isAnyMeasurementAllType()

    override fun updateMeasurementsUserName(newUserName: String, userId: String) {
        getMeasurementDAO()!!.updateMeasurementUserName(newUserName, userId)
    }

    override fun updateMissingAccuChekMeasurementIds() {
        // Selects blood-sugar rows whose measurementId column is null, so they can be given
        // identifiers.
        val measurementList = getMeasurementDAO()!!.getMeasurementsWithNullMeasurementIdByType(MeasurementType.BLOOD_SUGAR.ordinal)
        if (measurementList != null) {
            var bloodSugarModel: BloodSugarMeasurementModel
            val insertMeasurementModels = ArrayList<Measurement>()
            measurementList.forEach { measurement ->
                try {
                    // Any exception from decoding with the current date format triggers a retry
                    // with the legacy format. If the retry also fails, its exception leaves the
                    // method and no rows are written.
                    bloodSugarModel = jsonHelper.convertJSONToObject(
                        measurement.measurementJson!!,
                        BloodSugarMeasurementModel::class.java,
                        IDateHelper.measurementDateFormat
                    )!!
                } catch (ex: Exception) {
                    bloodSugarModel = jsonHelper.convertJSONToObject(
                        measurement.measurementJson!!,
                        BloodSugarMeasurementModel::class.java,
                        IDateHelper.legacyDatabaseAccuChekTimeFormatter
                    )!!
                }
                // The same UUID goes into the JSON model's id and the measurementId column, so the
                // two stay consistent.
                val uuid = UUID.randomUUID().toString()
                bloodSugarModel.id = uuid
                measurement.measurementJson = jsonHelper.convertObjectToJSON(bloodSugarModel)
                measurement.measurementId = uuid
                insertMeasurementModels.add(measurement)
            }
            // All backfilled rows are written in one upsert, which runs even when the list is
            // empty.
            getMeasurementDAO()!!.insertOrUpdateMeasurementList(insertMeasurementModels)
        }
    }

    override fun updateJsonEnumValues() {
        // Rewrites each row's JSON in place with replaceMeasurementStringEnumToInt and then
        // upserts the whole list. A null result from getMeasurements skips both steps.
        getMeasurements()?.onEach {
            it.measurementJson = replaceMeasurementStringEnumToInt(it.measurementJson!!)
        }?.also {
            getMeasurementDAO()!!.insertOrUpdateMeasurementList(list = it)
        }
    }

    /**
     * Decodes every blood-sugar row and keeps those tied to the given device or to the "-1"
     * serial, pairing each model with its database id.
     */
    private fun getDeviceBloodMeasurementModels(
        serialNumber: String
    ): ArrayList<BloodSugarDatabaseModel> {
        val measurementList = getMeasurementDAO()!!.getMeasurementsByType(MeasurementType.BLOOD_SUGAR.ordinal)
        var bloodSugarModel: BloodSugarMeasurementModel
        val bloodSugarDatabaseModelList = ArrayList<BloodSugarDatabaseModel>()
        measurementList?.forEach { measurement ->
            bloodSugarModel = try {
                jsonHelper.convertJSONToObject(
                    measurement.measurementJson!!,
                    BloodSugarMeasurementModel::class.java,
                    IDateHelper.measurementDateFormat
                )!!
            } catch (ex: Exception) {
                jsonHelper.convertJSONToObject(
                    measurement.measurementJson!!,
                    BloodSugarMeasurementModel::class.java,
                    IDateHelper.legacyDatabaseAccuChekTimeFormatter
                )!!
            }
            // With serial "ABC", rows whose device serial is "ABC" or "-1" are kept, "XYZ" is
            // dropped, and rows with no device model are always dropped.
            if (bloodSugarModel.accuChekDeviceModel != null &&
                (
                    bloodSugarModel.accuChekDeviceModel!!.deviceSerialNumber ==
                        serialNumber ||
                        bloodSugarModel.accuChekDeviceModel!!.deviceSerialNumber ==
                        "-1"
                    )
            ) {
                bloodSugarDatabaseModelList.add(
                    BloodSugarDatabaseModel(
                        measurement.id,
                        bloodSugarModel
                    )
                )
            }
        }
        return bloodSugarDatabaseModelList
    }

    /**
     * Obtains the DAO from the database for the inherited context on first use and reuses that
     * instance afterwards.
     */
    private fun getMeasurementDAO(): MeasurementDAO? {
        if (measurementDAO == null) {
            measurementDAO = (DkpDatabase.getDatabase(context) as DkpDatabase).measurementDAO()
        }
        return measurementDAO
    }
}

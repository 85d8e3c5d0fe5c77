/*
 * Sits between callers and the measurement repository: it reads, saves and deletes stored
 * measurements and converts between repository records and model objects through jsonHelper.
 * Results go out as events posted on eventBus, not as return values. Several reads fall back to
 * selectedUser and dereference it with !!, so selectedCurrentUser (or another assignment) must run
 * before them. Saving fills in missing id and owner fields from ClientSession, remembers insulin
 * types in preferences and sends an analytics event. Other methods compute blood sugar statistics
 * over a trailing day window and build a date-grouped list for display.
 */
package hu.calreno.dkp.interactor

import hu.belnenia.cvframeworklibrary.utility.JSONHelper
import hu.calreno.dkp.enums.AnalyticsEventAction
import hu.calreno.dkp.enums.MeasurementAvarageType
import hu.calreno.dkp.enums.MeasurementType
import hu.calreno.dkp.events.EventAllAvarageMeasurementType
import hu.calreno.dkp.events.EventAvailableMeasurementTypes
import hu.calreno.dkp.events.EventDeleteMeasurementSuccess
import hu.calreno.dkp.events.EventDeleteMeasurementsSuccess
import hu.calreno.dkp.events.EventGetMeasurementsSuccess
import hu.calreno.dkp.events.EventMeasurementAvarageData
import hu.calreno.dkp.events.EventMeasurementListDataArrived
import hu.calreno.dkp.events.EventSaveMeasurementSuccess
import hu.calreno.dkp.events.EventSharedMeasurementUserNames
import hu.calreno.dkp.events.EventShowAccuChekTutorial
import hu.calreno.dkp.interactor.clientsession.ClientSession
import hu.calreno.dkp.model.BloodSugarMeasurementModel
import hu.calreno.dkp.model.CarbohydrateMeasurementModel
import hu.calreno.dkp.model.IModelConverter
import hu.calreno.dkp.model.InsulinMeasurementModel
import hu.calreno.dkp.model.MeasurementAvarageModel
import hu.calreno.dkp.model.MeasurementListViewModel
import hu.calreno.dkp.model.MeasurementModel
import hu.calreno.dkp.model.NoteMeasurementModel
import hu.calreno.dkp.model.UserIdNameModel
import hu.calreno.dkp.repository.measurement.IMeasurementRepository
import hu.calreno.dkp.repository.sequenceNumber.ISequenceNumberRepository
import hu.calreno.dkp.util.AnalyticsHelper
import hu.calreno.dkp.util.MeasurementHelper
import org.koin.core.inject
import java.util.Date
import java.util.UUID
import java.util.concurrent.TimeUnit

/**
 * The repositories and jsonHelper are Koin inject() delegates, resolved lazily on first use.
 */
class MeasurementInteractor : BaseInteractor(), IMeasurementInteractor, IModelConverter {

    private val sequenceNumberRepository: ISequenceNumberRepository by inject()
    private val measurementRepository: IMeasurementRepository by inject()
    private val jsonHelper: JSONHelper by inject()

    /**
     * Null until set. getMeasurements falls back to it when given no userId, and the average,
     * editability, availability and dated-list methods always read it.
     */
    override var selectedUser: UserIdNameModel? = null

    /**
     * Empty types with a null userId deletes everything, and empty types with a userId deletes
     * that user's data. Otherwise each listed type is deleted for userId, which may still be null.
     */
    override fun deleteMeasurementData(userId: String?, vararg types: MeasurementType) {
        if (types.isEmpty() && userId == null) {
            measurementRepository.deleteMeasurements()
        } else if (types.isEmpty() && userId != null) {
            measurementRepository.deleteMeasurements(userId)
        } else {
            types.forEach { measurementRepository.deleteMeasurements(userId, it) }
        }
        //delete sequence number
        if (types.contains(MeasurementType.BLOOD_SUGAR)) {
            sequenceNumberRepository.deleteSequenceNumbers()
        }
        eventBus.post(EventDeleteMeasurementsSuccess())
    }

    override fun getMeasurementData(userId: String?, vararg types: MeasurementType) {
        eventBus.post(EventGetMeasurementsSuccess(getMeasurements(userId, *types)))
    }

    override fun updateMeasurementUserName(newUserName: String, userId: String) {
        measurementRepository.updateMeasurementsUserName(newUserName, userId)
    }

    private fun getMeasurements(userId: String?, vararg types: MeasurementType): ArrayList<MeasurementModel> {
        // A null userId falls back to the selected user. For example, with empty types and no
        // userId while selectedUser.userId is "u1", only u1's records are read. A null
        // selectedUser.userId still reaches the read-everything branch.
        val selectedUserId = userId ?: selectedUser!!.userId
        var measuermentList = ArrayList<MeasurementModel>()
        if (types.isEmpty() && selectedUserId == null) {
            measurementRepository.getMeasurements()?.apply {
                measuermentList = this.toMeasurementModelList(jsonHelper)
            }
        } else if (types.isEmpty() && selectedUserId != null) {
            measurementRepository.getMeasurements(selectedUserId)?.apply {
                measuermentList = this.toMeasurementModelList(jsonHelper)
            }
        } else {
            // Per-type results are appended in the order of types and are not sorted here. A null
            // repository result adds nothing.
            for (type in types) {
                measurementRepository.getMeasurements(selectedUserId, type)?.apply {
                    measuermentList.addAll(this.toMeasurementModelList(jsonHelper))
                }
            }
        }
        return measuermentList
    }

    override fun <M> saveMeasurement(measurement: M, isNeedToShare: Boolean) {
        // The when acts as a filter. Each accepted branch casts measurement, which leaves it
        // smart-cast to MeasurementModel for the code below. Any other type returns without saving
        // or posting an event.
        when (measurement) {
            is BloodSugarMeasurementModel -> measurement as MeasurementModel
            is InsulinMeasurementModel -> {
                // The remembered insulin type list only grows, and each type is stored once.
                // insulinType must be non-null here, or !! throws.
                val savedInsulinTypes = preferences.getJSONList("SAVED_INSULIN_TYPES", String::class.java)
                    ?: ArrayList<String>()
                if (!savedInsulinTypes.contains(measurement.insulinType!!)) {
                    savedInsulinTypes.add(measurement.insulinType!!)
                    preferences.saveJSONList("SAVED_INSULIN_TYPES", savedInsulinTypes)
                }
                measurement as MeasurementModel
            }
            is CarbohydrateMeasurementModel -> measurement as MeasurementModel
            is NoteMeasurementModel -> measurement as MeasurementModel
            else -> return
        }
        // Everything below runs only when checkNonNull returns a user. Inside apply, this is that
        // session user.
        ClientSession.checkNonNull {
            it.user
        }?.apply {
            // isCreated is computed from id before an id is assigned further down, so a first save
            // is reported as SAVE and a later one as MODIFICATION.
            sendSaveMeaseurementAnalytic(measurement, !(measurement.id != null))
            // On the first save modifyDate is null and takes measurementDate. Later saves stamp
            // the current time.
            measurement.modifyDate = if (measurement.modifyDate != null) Date() else measurement.measurementDate
            if (measurement.sharedId == null) {
                measurement.sharedId = this.userid
            }
            if (measurement.userId == null) measurement.userId = this.userid
            if (measurement.userName == null) {
                // If the session has no userName either, this return leaves saveMeasurement
                // entirely. Nothing is stored and no success event is posted, although the
                // analytics call has already run.
                ClientSession.checkNonNull { it.userName }?.apply {
                    measurement.userName = this
                } ?: return
            }
            if (measurement.id == null) {
                measurement.id = UUID.randomUUID().toString()
            }
            // The same repository call stores both new and existing measurements. The posted type
            // comes from the converted record, which must have one.
            val repositoryMeasurement = measurement.toMeasurement(jsonHelper)
            measurementRepository.updateMeasurements(arrayListOf(repositoryMeasurement))
            eventBus.post(EventSaveMeasurementSuccess(repositoryMeasurement.type!!, isNeedToShare))
        }
    }

    private fun <M> sendSaveMeaseurementAnalytic(measurement: M, isCreated: Boolean) {
        // NoteMeasurementModel and any other type reach else, so no analytics event is sent for
        // them.
        val eventName = when (measurement) {
            is BloodSugarMeasurementModel -> "blood_sugar"
            is InsulinMeasurementModel -> "insulin"
            is CarbohydrateMeasurementModel -> "carbohydrate"
            else -> return
        }

        AnalyticsHelper.trackEvent(
            eventName,
            if (isCreated) AnalyticsEventAction.SAVE else AnalyticsEventAction.MODIFICATION,
            "manual"
        )
    }

    override fun getSharedMeasurementUserNames() {
        // Looks up names for the session user's id and posts nothing when checkNonNull returns
        // null.
        ClientSession.checkNonNull { it.user!!.userid!! }?.apply {
            eventBus.post(EventSharedMeasurementUserNames(measurementRepository.getSharedMeasurementUserNames(this)))
        }
    }

    override fun deleteSharedMeasurement(userId: String) {
        measurementRepository.deleteMeasurements(userId)
        // Re-posting the name list after the delete lets listeners refresh without another
        // request.
        getSharedMeasurementUserNames()
    }

    override fun checkIsNeedToShowMeasurementTutorial() {
        // Checks the repository as a whole, not the selected user, so the tutorial appears only
        // when no measurement is stored at all.
        if (!measurementRepository.hasAnyMeasurement()) {
            eventBus.post(EventShowAccuChekTutorial())
        }
    }

    override fun getAllAvarageMeasurementType() {
        val measurementDataList = arrayListOf<MeasurementAvarageModel>()
        // Builds one model per enum value, in declaration order. Each one queries the repository
        // separately.
        for (avarageType in MeasurementAvarageType.values()) {
            measurementDataList.add(getMeasurementAvarage(avarageType))
        }
        eventBus.post(EventAllAvarageMeasurementType(measurementDataList))
    }

    override fun getMeasurementAvarageData(avarageType: MeasurementAvarageType) {
        eventBus.post(EventMeasurementAvarageData(getMeasurementAvarage(avarageType)))
    }

    private fun getMeasurementAvarage(avarageType: MeasurementAvarageType): MeasurementAvarageModel {
        val repositoryMeasurements =
            measurementRepository.getMeasurements(selectedUser!!.userId, MeasurementType.BLOOD_SUGAR)
        val measurementAvaragemodel = MeasurementAvarageModel()
        measurementAvaragemodel.type = avarageType
        // The window starts toNumber() days before now. For example, 7 gives now minus 604,800,000
        // ms.
        val calculatedDate = Date().apply {
            this.time = Date().time - TimeUnit.DAYS.toMillis(avarageType.toNumber().toLong())
        }
        val measurements = repositoryMeasurements?.toMeasurementModelList(jsonHelper) as ArrayList<BloodSugarMeasurementModel>
        val filteredListData = measurements.filter {
            // The comparison is strict, so a reading exactly at the window start is excluded.
            it.measurementDate!! > calculatedDate
        }
        if (filteredListData.isEmpty()) {
            // With no readings in the window, the model has only its type set and its statistics
            // stay unset.
            return measurementAvaragemodel
        }
        measurementAvaragemodel.numberOfMeasurement = filteredListData.size
        measurementAvaragemodel.measurements = ArrayList<MeasurementModel>(filteredListData)
        // The percentages are fractions from 0 to 1. For example, if 3 of 10 readings are at or
        // above the normal limit and 2 are at or below the low limit, high is 0.3, low is 0.2 and
        // normal is 1 − 0.3 − 0.2 = 0.5.
        measurementAvaragemodel.highValuePercent =
            filteredListData.count { it.bloodSugar!! >= MeasurementHelper.BLOOD_SUGAR_NORMAL_LIMIT }.toFloat() / measurementAvaragemodel.numberOfMeasurement!!
        measurementAvaragemodel.lowValuePercent =
            filteredListData.count { it.bloodSugar!! <= MeasurementHelper.BLOOD_SUGAR_LOW_LIMIT }.toFloat() / measurementAvaragemodel.numberOfMeasurement!!
        measurementAvaragemodel.normalValuePercent = (1f - measurementAvaragemodel.highValuePercent!!) - measurementAvaragemodel.lowValuePercent!!
        // The average is the plain arithmetic mean of bloodSugar across the windowed readings.
        measurementAvaragemodel.measurementAvarage = filteredListData.map { it.bloodSugar!! }.average().toFloat()
        measurementAvaragemodel.graphViewModel = arrayListOf()
        return measurementAvaragemodel
    }

    override fun selectedCurrentUser() {
        // Either field can end up null if checkNonNull returns null for it.
        selectedUser = UserIdNameModel().apply {
            this.userId = ClientSession.checkNonNull { it.user!!.userid!! }
            this.userName = ClientSession.checkNonNull { it.userName }
        }
    }

    /**
     * Only the session user's own data counts as editable. A null selectedUser throws.
     */
    override fun isSelectedUserEditable(): Boolean =
        selectedUser!!.userId == ClientSession.checkNonNull { it.user!!.userid!! }


    override fun deleteMeasurement(measurement: MeasurementModel) {
        measurementRepository.deleteMeasurement(measurement)
        eventBus.post(EventDeleteMeasurementSuccess())
    }

    override fun updateMeasurements(measurements: ArrayList<MeasurementModel>) {
        // Unlike saveMeasurement, this converts and stores the list as given. It fills no ids or
        // owner fields and posts no event.
        measurementRepository.updateMeasurements(measurements.toMeasurementList(jsonHelper))
    }

    override fun getAvailableMeasurementTypes() {
        eventBus.post(EventAvailableMeasurementTypes(measurementRepository.getAvailableMeasurementType(selectedUser!!.userId)))
    }

    override fun getMeasurementDataWidthDates(vararg types: MeasurementType) {
        // Sorting puts the newest readings first. The size check only skips sorting a single item.
        val measurements = getMeasurements(selectedUser!!.userId, *types)
        if (measurements.size > 1)
            measurements.sortByDescending { it.measurementDate }
        val measurementViewModels = arrayListOf<MeasurementListViewModel>()
        if (measurements.isNotEmpty()) {
            // Header rows carry a date and no measurement. The first header takes the newest
            // reading's date.
            measurementViewModels.add(MeasurementListViewModel(null, measurements[0].measurementDate))
        }
        measurements.forEachIndexed { index, it ->
            measurementViewModels.add(MeasurementListViewModel(it))
            // A new header is inserted whenever isSameDay says the next reading falls on another
            // day. For example, two readings on one day and one on the previous day give header,
            // reading, reading, header, reading.
            if (index != measurements.size - 1 && !isSameDay(it.measurementDate!!, measurements[index + 1].measurementDate!!))
                measurementViewModels.add(MeasurementListViewModel(null, measurements[index + 1].measurementDate))
        }
        eventBus.post(EventMeasurementListDataArrived(measurementViewModels))
    }

}

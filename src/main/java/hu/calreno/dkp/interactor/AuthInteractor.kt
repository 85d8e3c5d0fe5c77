/*
 * Runs the app's authentication lifecycle: login, registration, auto-login, guest mode with a
 * locally encrypted password, profile change and logout. Each outcome is reported by posting an
 * event or a MobileAppException to the event bus instead of returning a value. Successful login,
 * registration and auto-login all pass through showDataHandlingIfNeeded, which downloads the
 * consent text and then either runs the parallel content sync or leaves it to acceptConsent.
 * Session state is split between ClientSession (user, guest flag, push token) and preference keys
 * such as the guest password and the password-protection email. Backend calls are made
 * synchronously on the calling thread.
 */
package hu.calreno.dkp.interactor

import android.net.Uri
import android.util.Base64
import hu.belnenia.cvframeworklibrary.communication.exception.MobileAppException
import hu.belnenia.cvframeworklibrary.utility.CvLogger
import hu.belnenia.cvframeworklibrary.utility.EncryptionHelper
import hu.belnenia.cvframeworklibrary.utility.FormValidator
import hu.calreno.dkp.interactor.clientsession.ClientExceptionBuilder
import hu.calreno.dkp.interactor.clientsession.ClientSession
import hu.calreno.dkp.interactor.clientsession.IClientSessionNullCallback
import hu.calreno.dkp.enums.AnalyticsEventAction
import hu.calreno.dkp.enums.MeasurementType
import hu.calreno.dkp.stub.Gender
import hu.calreno.dkp.events.EventAuthFinished
import hu.calreno.dkp.events.EventConsentArrived
import hu.calreno.dkp.events.EventImpressumArrived
import hu.calreno.dkp.events.EventLogoutSuccess
import hu.calreno.dkp.events.EventModifyProfileSuccess
import hu.calreno.dkp.events.EventSavePasswordSuccess
import hu.calreno.dkp.model.DeeplinkModel
import hu.calreno.dkp.model.MeasurementModel
import hu.calreno.dkp.push.DkpFirebaseMessagingService
import hu.calreno.dkp.repository.LegacyDatabaseReader
import hu.calreno.dkp.repository.measurement.IMeasurementRepository
import hu.calreno.dkp.stub.AuthenticationRequest
import hu.calreno.dkp.stub.Document
import hu.calreno.dkp.stub.LoginRequest
import hu.calreno.dkp.stub.RegisterPushTokenRequest
import hu.calreno.dkp.stub.RegisterRequest
import hu.calreno.dkp.util.AnalyticsHelper
import org.koin.core.inject
import java.nio.charset.Charset
import java.util.Locale
import java.util.Random
import java.util.concurrent.ExecutorService

class AuthInteractor : BaseInteractor(), IAuthInteractor, IClientSessionNullCallback {
    override var arrivedDeeplink: DeeplinkModel? = null
    override var arrivedDataUri: Uri? = null
    /**
     * Filled by the first successful getImpressum call and reused afterwards, so the backend is
     * only asked again while this is still null.
     */
    private var impressum : Document? = null
    /**
     * Holds the Base64-decoded consent HTML that downloadConsent assigns; getConsentData downloads
     * again only while this is null.
     */
    override var consent: String? = null
    override var arrivedPushDetails: DkpFirebaseMessagingService.PushDetail? = null
    /**
     * Cleared only after the read request succeeds, so a failed send is attempted again on the
     * next startAfterAuthFlow call.
     */
    override var arrivedPushExternalId: String? = null

    /**
     * Counts increaseVisitedActivityCount calls in memory for this instance only, so it starts
     * again at zero whenever the interactor is created.
     */
    private var visitedActivityCount: Long = 0

    /**
     * Koin's inject is lazy, so each dependency is resolved on first access rather than at
     * construction.
     */
    private val clientExceptionBuilder: ClientExceptionBuilder by inject()
    private val discountInteractor: IDiscountInteractor by inject()
    private val recipesInteractor: IRecipesInteractor by inject()
    private val newsInteractor: INewsInteractor by inject()
    private val measurementInteractor: IMeasurementInteractor by inject()
    private val executor: ExecutorService by inject()
    private val encryptionHelper: EncryptionHelper by inject()
    private val legacyDatabaseReader: LegacyDatabaseReader by inject()
    private val measurementRepository: IMeasurementRepository by inject()

    init {
        // Registering during construction lets a lost client session reach onClientSessionNull,
        // and so logout(true), for the whole life of this instance.
        ClientSession.registerForNullCallback(this)
    }

    override fun migrateOldDatabase() {
        // The import flag defaults to true and is set to false before any work is done, so the
        // import runs at most once even if a later step throws.
        if(preferences.getBoolDefaultTrue("LEGACY_DATABASE_IMPORT_2")!!){
            preferences.saveBool("LEGACY_DATABASE_IMPORT_2", false)

            // The ID migration runs only inside the import branch, and only while its own flag is
            // still true.
            if(preferences.getBoolDefaultTrue("MIGRATE_MEASUREMENT_IDS_2")!!){
                measurementRepository.updateJsonEnumValues()
                measurementRepository.updateMissingAccuChekMeasurementIds()
                preferences.saveBool("MIGRATE_MEASUREMENT_IDS_2", false)
            }

            // A null result returns early without dropping the legacy database; because the import
            // flag is already false, the import is not attempted again.
            val measurements = legacyDatabaseReader.getAllLegacyMeasurements() ?: return
            measurementInteractor.updateMeasurements(measurements as ArrayList<MeasurementModel>)
            // The legacy database is dropped only after its measurements have been handed to
            // updateMeasurements.
            legacyDatabaseReader.dropLegacyDatabase()
        }
    }

    // Véletlen szám a tartományból, a végpontokkal együtt
    fun IntRange.random(): Int {
        // Both ends are inclusive: for 1..6, nextInt(6 + 1 - 1) = nextInt(6) gives 0..5, and
        // adding 1 gives 1..6. An empty range gives a non-positive bound, which makes nextInt
        // throw.
        return Random().nextInt(endInclusive + 1 - start) + start
    }

    override fun logout(isSessionExpired: Boolean) {
        try {
            // The backend logout comes first; if it throws, the exception is posted and the local
            // session is left exactly as it was.
            backendService.logout()
        }
        catch (e: MobileAppException) {
            eventBus.post(e)
            return
        }

        ClientSession.user = null
        ClientSession.pushToken = null
        ClientSession.isUserGuest = false
        backendService.deleteAuthToken()

        // On session expiry (the onClientSessionNull path) only the session and auth token are
        // cleared; stored settings, reminders, downloaded content and measurements are kept.
        if(!isSessionExpired){
            // Kijelentkezéskor töröljük a készüléken tárolt adatokat.
            preferences.deleteKey("syncDiscounts")
            preferences.deleteKey("syncNewsCategories")
            preferences.deleteKey("syncNews")
            preferences.deleteKey("syncRecipes")
            preferences.deleteKey("syncRecipesCategories")
            preferences.deleteKey("REMINDER_PILL")
            preferences.deleteKey("REMINDER_RECIPE")
            preferences.deleteKey("REMINDER_EXAMINATION")
            preferences.deleteKey("REMINDER_INSULIN")
            preferences.deleteKey("DROPBOX_ACCESS_TOKEN")
            preferences.deleteKey("USER_EMAIL_FOR_PASSWORD_PROTECTION")
            preferences.deleteKey("GUEST_MODE_PASSWORD")
            preferences.deleteKey("RATE_DIALOG_SHOWN_TIME")
            preferences.deleteKey("isInWithoutRegistrationMode")
            preferences.deleteKey("SAVED_INSULIN_TYPES")
            recipesInteractor.deleteAllRecipes()
            newsInteractor.deleteAllNews()
            discountInteractor.deleteAllDiscounts()
            // Removes stored blood sugar, carbohydrate, insulin and note measurements.
            measurementInteractor.deleteMeasurementData(null, MeasurementType.BLOOD_SUGAR, MeasurementType.CARBOHYDRATE, MeasurementType.INSULIN, MeasurementType.NOTE)
        }

        eventBus.post(EventLogoutSuccess(isSessionExpired))
    }

    override fun acceptConsent() {
        try {
            backendService.acceptConsent()
        }
        catch (e: MobileAppException){
            eventBus.post(e)
            return
        }

        // The sync blocks until every sync thread has joined, so listeners receive
        // EventAuthFinished only after the content is refreshed.
        syncIncrementData()
        eventBus.post(EventAuthFinished(false, null))
    }

    override fun getConsentData() {
        if (consent == null) {
            try {
                downloadConsent()
            }
            catch (e: MobileAppException) {
                // megjelenítjük az exceptiont
                eventBus.post(e)
                return
            }
        }

        // downloadConsent assigns consent before it returns normally, so the value is set whenever
        // this line is reached.
        eventBus.post(EventConsentArrived(consent!!))
    }

    override fun getImpressum () {
        if (impressum == null) {
            // lekérjük a api-tól az eredményt
            try {
                // A null document is turned into a MobileAppException so it takes the same error
                // path as a backend failure; the field stays null and the next call tries again.
                impressum = backendService.getDocument("mobile.impressum").document
                if (impressum == null){
                    throw MobileAppException()
                }
            } catch (e: MobileAppException) {
                // megjelenítjük az exceptiont
                eventBus.post(e)
                return
            }
        }

        eventBus.post (EventImpressumArrived(impressum!!))
    }

    override fun startAfterAuthFlow(token: String) {
        // A push token failure is only logged, so the read request below is still sent.
        sendPushToken(token)
        if(arrivedPushExternalId != null){
            sendPushNotificationReadRequest(token)
        }
    }

    override fun increaseVisitedActivityCount() {
        visitedActivityCount++

        if(visitedActivityCount == 4L){
            executor.execute { AnalyticsHelper.trackEvent("active_user", AnalyticsEventAction.ACTIVITY, "") }
        }
    }

    private fun sendPushNotificationReadRequest(pushToken: String) {
        try {
            backendService.sendPushNotificationReadRequest(arrivedPushExternalId, pushToken)
            arrivedPushExternalId = null
        }
        catch (e: MobileAppException) {
            eventBus.post(e)
        }
    }

    override fun loginWithPasswordProtection(password: String?) {
        // Guest users are checked against the decrypted local guest password with no backend call.
        // Registered users are logged in again with the stored protection email; if that key is
        // missing, login receives null and posts EMPTY_EMAIL.
        if(password == null || password.isBlank()){
            eventBus.post(clientExceptionBuilder.build("EMPTY_PASSWORD"))
            return
        }

        if(ClientSession.isUserGuest){
            if(password == getGuestPassword()){
                // A successful guest unlock posts EventAuthFinished directly, skipping the consent
                // download and the sync.
                eventBus.post(EventAuthFinished(false))
            }
            else{
                eventBus.post(clientExceptionBuilder.build("WRONG_PASSWORD"))
            }
        }
        else{
            login(preferences.getString("USER_EMAIL_FOR_PASSWORD_PROTECTION"), password)
        }
    }

    override fun hasPasswordProtection(): Boolean {
        // True when either the registered user's protection email or a guest password is stored.
        return preferences.getString("USER_EMAIL_FOR_PASSWORD_PROTECTION") != null || preferences.getString("GUEST_MODE_PASSWORD") != null
    }

    override fun tryAutoLogin() {
        // Guest mode ends the method at once, with no backend call.
        if(preferences.getBoolDefaultFalse("isInWithoutRegistrationMode")!!) {
            ClientSession.isUserGuest = true
            eventBus.post(EventAuthFinished(false))
            return
        }

        val authToken = backendService.getAuthToken(false)
        // Van tárolt authentikációs token, ezzel bejelentkezteti a felhasználót
        if(authToken != null  && preferences.getString("USER_EMAIL_FOR_PASSWORD_PROTECTION") == null) {
            try {
                val response = backendService.autoLogin(AuthenticationRequest().apply { this.authToken = authToken })
                ClientSession.user = response.user
            }
            catch (e: MobileAppException){
                // A backend failure is carried as the message of EventAuthFinished rather than
                // posted as the exception itself.
                eventBus.post(EventAuthFinished(false, e.userMessage))
                return
            }

            showDataHandlingIfNeeded()
        // Nem lehetett az API-nak küldeni autologin-kérést
        }else{
            eventBus.post(EventAuthFinished(false, "NO_AUTH_TOKEN"))
        }
    }

    override fun sendPushToken(token: String)  {
        try{
            backendService.sendPushToken(RegisterPushTokenRequest().apply { this.token = token })
        }
        catch (e: MobileAppException){
            // No event is posted on failure, so callers cannot see that the token was not
            // registered.
            CvLogger.log("Send push token failed: ${e.fault} ${e.userMessage} ${e.technicalMessage}")
            return
        }

        CvLogger.log("Push token sent: $token")
    }

    override fun validateAndSaveGuestPassword(password: String, defaultPattern: String) {
        // A password equal to defaultPattern is rejected with EMPTY_PASSWORD, the same as a blank
        // one.
        if(password.isBlank() || password == defaultPattern){
            eventBus.post(clientExceptionBuilder.build("EMPTY_PASSWORD"))
            return
        }

        // init is called before every encrypt or decrypt in this class.
        encryptionHelper.init()
        val encryptedPassword = encryptionHelper.encrypt(password)
        preferences.saveString("GUEST_MODE_PASSWORD", encryptedPassword)
        eventBus.post(EventSavePasswordSuccess())
    }

    override fun getGuestPassword(): String? {
        val encryptedPassword = preferences.getString("GUEST_MODE_PASSWORD")
        if(encryptedPassword != null){
            encryptionHelper.init()
            return encryptionHelper.decrypt(encryptedPassword)
        }

        // Returns null when no guest password has been stored.
        return null
    }

    override fun login(email: String?, password: String?) {
        // Only the email is lowercased, using the default locale, before validation and sending;
        // the password is passed on unchanged.
        val processedEmail = email?.toLowerCase(Locale.getDefault())

        try {
            validateUserData(processedEmail, password, false)
        }
        catch (e: MobileAppException){
            eventBus.post(e)
            return
        }

        try {
            ClientSession.user = backendService.login(LoginRequest().apply { this.email = processedEmail; this.password = password }).user
        }
        catch (e: MobileAppException) {
            eventBus.post(e)
            return
        }

        // A successful login leaves guest mode and removes any guest password, so
        // hasPasswordProtection stops counting it.
        ClientSession.isUserGuest = false
        preferences.deleteKey("GUEST_MODE_PASSWORD")

        showDataHandlingIfNeeded()
    }

    override fun modifyProfile(familyName: String?, givenName: String?, selectedGender: Gender, address: String?, birthDate: String?, phoneNumber: String?, subscribeNewsLetter: Boolean){
        try {
            // When checkNonNull yields null, the method returns without posting any event.
            val email = ClientSession.checkNonNull { it.user!!.email!! } ?: return

            ClientSession.user = backendService.modifyProfile(familyName, givenName, email, selectedGender, address, birthDate, phoneNumber, subscribeNewsLetter).user
        }
        catch (e: MobileAppException){
            eventBus.post(e)
            return
        }

        eventBus.post(EventModifyProfileSuccess())
    }

    private fun showDataHandlingIfNeeded() {
        val showConsent :Boolean

        try {
            // If the consent download fails, the exception is posted and both the sync and
            // EventAuthFinished are skipped.
            showConsent = downloadConsent()
        } catch (e: MobileAppException) {
            // megjelenítjük az exceptiont
            eventBus.post(e)
            return
        }

        // Sync is skipped while consent is pending; acceptConsent syncs once it is accepted.
        if (!showConsent) {
            syncIncrementData()
        }

        eventBus.post(EventAuthFinished(showConsent))
    }

    /***
     * Visszaadja, hogy kell-e szerver adatkezelési szabályelfogadtatást megjeleníteni.
     */
    private fun downloadConsent(): Boolean {
        val consentResponse = backendService.getConsentResponse()

        // The server sends the HTML Base64-encoded; the decoded bytes are read as UTF-8. consent
        // is assigned before consentToShow is checked, so it is set even if that flag is null.
        val consentHtml = Base64.decode(consentResponse.consentHtml, Base64.DEFAULT)
        val consentString = String(consentHtml, charset = Charset.forName("UTF-8"))

        consent = consentString

        return consentResponse.consentToShow!!
    }

    /**
     * Az inkrementális adatok lekérése.
     */
    private fun syncIncrementData() {
            try {
                CvLogger.log("SyncStarted")

                // Each of the five sync tasks is passed to startSyncThread, which returns a
                // Thread. They are joined in list order, so this method blocks until all five have
                // finished.
                val runnables = ArrayList<Thread>()
                runnables.add(startSyncThread({
                    discountInteractor.syncDiscounts()
                }))
                runnables.add(startSyncThread({
                    recipesInteractor.syncRecipeCategories()
                }))
                runnables.add(startSyncThread({
                    recipesInteractor.syncRecipes()
                }))
                runnables.add(startSyncThread({
                    newsInteractor.syncNewsCategories()
                }))
                runnables.add(startSyncThread({
                    newsInteractor.syncNews()
                }))

                // várjuk be az összes thread-et
                for (thread in runnables) {
                    thread.join()
                }

                CvLogger.log("SyncFinished")
            } catch (ex: InterruptedException) {
                // megjelenítjük az exceptiont
                eventBus.post(clientExceptionBuilder.build("SYNC_ERROR"))
            }
    }

    override fun register(email: String?, password: String?, newsAccepted: Boolean) {
        try {
            // Unlike login, the email is not lowercased, and the third validation argument keeps
            // its default of true.
            validateUserData(email, password)
        }
        catch (e: MobileAppException){
            eventBus.post(e)
            return
        }

        try {
            val registerRequest = RegisterRequest()
            registerRequest.email = email
            registerRequest.password = password
            registerRequest.newsletterAllowed = newsAccepted
            ClientSession.user = backendService.register(registerRequest).user
        }
        catch (e: MobileAppException){
            eventBus.post(e)
            return
        }

        ClientSession.isUserGuest = false
        preferences.deleteKey("GUEST_MODE_PASSWORD")

        showDataHandlingIfNeeded()

        // Tracked after showDataHandlingIfNeeded returns, which it also does normally when the
        // consent download fails.
        AnalyticsHelper.trackEvent("user", AnalyticsEventAction.REGISTER, "")
    }

    @Throws(MobileAppException::class)
    private fun validateUserData(email: String?, password: String?, isNeedToValidateConfirmedPassword: Boolean = true) {
        // The checks run in order and only the first failure is thrown: a blank email with a blank
        // password reports only EMPTY_EMAIL.
        if (email == null || email.isBlank()){
            throw clientExceptionBuilder.build("EMPTY_EMAIL")
        }

        if (!FormValidator.isEmailValid(email)){
            throw clientExceptionBuilder.build("INVALID_EMAIL")
        }

        if (password == null || password.isBlank()){
            throw clientExceptionBuilder.build("EMPTY_PASSWORD")
        }

        // Passes the length argument 8 and requires a special character; the meaning of the two
        // unnamed flags is set by FormValidator.
        if (!FormValidator.isPasswordValid(password, 8, true, false, requireSpecialCharacter = true))
            throw clientExceptionBuilder.build("INVALID_PASSWORD")
    }

    override fun onClientSessionNull() {
        // Logout runs on the executor rather than the callback's thread, and true keeps the user's
        // local data.
        executor.execute { logout(true) }
    }
}

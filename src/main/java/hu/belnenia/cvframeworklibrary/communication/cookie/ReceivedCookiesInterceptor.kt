/*
 * Lets the request run first. Then, only if the response carries Set-Cookie headers, it replaces
 * the stored set under the shared COOKIES_KEY with those header lines. Stored ASPXAUTH and
 * NET_SessionId entries are carried over when the response lacks them, so AddCookiesInterceptor
 * keeps sending them.
 */
package hu.belnenia.cvframeworklibrary.communication.cookie

import hu.belnenia.cvframeworklibrary.repository.IPreferences
import hu.belnenia.cvframeworklibrary.utility.CvLogger
import okhttp3.Interceptor
import okhttp3.Response
import org.koin.core.KoinComponent
import org.koin.core.inject

/**
 * A válaszban kapott sütiket menti el.
 *
 * Ha a válasz nem tartalmaz ASPXAUTH vagy NET_SessionId sütit, akkor a korábban tárolt
 * (nem üres) érték megmarad.
 */
class ReceivedCookiesInterceptor : Interceptor, KoinComponent {

    private val preferences: IPreferences by inject()

    override fun intercept(chain: Interceptor.Chain): Response {
        val originalResponse = chain.proceed(chain.request())
        if (originalResponse.headers("Set-Cookie").isNotEmpty()) {
            val inSet = preferences.getStringSet(AddCookiesInterceptor.COOKIES_KEY) ?: HashSet()
            var inASPXAUTH: String? = null
            var inNet_SessionID: String? = null
            // The when takes the first match, so a line holding both markers counts as ASPXAUTH.
            // When several lines match, the last one iterated wins.
            for (line in inSet) {
                when {
                    line.contains("ASPXAUTH") -> inASPXAUTH = line
                    line.contains("NET_SessionId") -> inNet_SessionID = line
                }
            }
            // Built fresh, so any other stored cookie missing from this response is dropped.
            val set = HashSet<String>()
            var outASPXAUTH = false
            var outNet_SessionID = false
            for (line in originalResponse.headers("Set-Cookie")) {
                CvLogger.log("Received cookie: ${line.substringBefore('=')}")
                set.add(line)
                when {
                    line.contains("ASPXAUTH") -> outASPXAUTH = true
                    line.contains("NET_SessionId") -> outNet_SessionID = true
                }
            }
            if (!outASPXAUTH) {
                // For example, stored {ASPXAUTH=x, NET_SessionId=y, other=z} and response
                // {NET_SessionId=w} save {NET_SessionId=w, ASPXAUTH=x}.
                if (!inASPXAUTH.isNullOrBlank()) {
                    set.add(inASPXAUTH)
                }
            }
            if (!outNet_SessionID) {
                if (!inNet_SessionID.isNullOrBlank()) {
                    set.add(inNet_SessionID)
                }
            }
            preferences.saveStringSet(AddCookiesInterceptor.COOKIES_KEY, set)
        }
        return originalResponse
    }
}

/*
 * Attaches every cookie string stored in preferences under COOKIES_KEY to each outgoing request as
 * a single Cookie header. This is the set that ReceivedCookiesInterceptor writes. Only the part
 * before '=' is logged.
 */
package hu.belnenia.cvframeworklibrary.communication.cookie

import hu.belnenia.cvframeworklibrary.repository.IPreferences
import hu.belnenia.cvframeworklibrary.utility.CvLogger
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import org.koin.core.KoinComponent
import org.koin.core.inject

class AddCookiesInterceptor: Interceptor, KoinComponent {

    companion object {
        const val COOKIES_KEY = "COOKIES_KEY"
    }

    private val preferences: IPreferences by inject()

    override fun intercept(chain: Interceptor.Chain): Response {
        val builder: Request.Builder = chain.request().newBuilder()
        val cookies = StringBuilder()
        preferences.getStringSet(COOKIES_KEY)?.let { cookieSet ->
            for (cookie in cookieSet) {
                CvLogger.log("Send cookie: ${cookie.substringBefore('=')}")
                cookies.append(cookie).append("; ")
            }
        }
        // The header is added even when nothing is stored, and then its value is empty. With
        // stored {"a=1","b=2"} it reads "a=1; b=2; " in set iteration order, with the trailing
        // separator included.
        builder.addHeader("Cookie", cookies.toString())
        return chain.proceed(builder.build())
    }
}

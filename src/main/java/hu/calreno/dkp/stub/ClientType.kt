/*
 * Closed set of the two client platforms, iOS and Android.
 */
package hu.calreno.dkp.stub

enum class ClientType {
    iOS, Android
}

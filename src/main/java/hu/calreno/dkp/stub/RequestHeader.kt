/*
 * Describes the calling client: its id, type, version, language and screen size. Every field is
 * optional and compared one by one.
 */
package hu.calreno.dkp.stub

import java.util.Objects

open class RequestHeader (
    var clientID: String? = null,

    var clientType: ClientType? = null,

    var clientVersion: String? = null,

    var language: Language? = null,

    var screenHeight: Int? = null,

    var screenWidth: Int? = null
) {
    /**
     * Lists the fields in a different order than they are declared; that order affects only this
     * text.
     */
    override fun toString(): String {
        return "RequestHeader(clientID=$clientID, screenWidth=$screenWidth, screenHeight=$screenHeight" +
                ", clientType=$clientType, clientVersion=$clientVersion, language=$language)"
    }

    override fun equals(other: Any?): Boolean {
        if (other !is RequestHeader) return false
        return clientID == other.clientID && screenWidth == other.screenWidth &&
                screenHeight == other.screenHeight && clientType == other.clientType &&
                clientVersion == other.clientVersion && language == other.language
    }

    /**
     * A null screen size and a size of 0 hash alike, since both add 0, yet equals tells them
     * apart.
     */
    override fun hashCode(): Int {
        return Objects.hash(clientID, screenWidth, screenHeight, clientType, clientVersion, language)
    }
}

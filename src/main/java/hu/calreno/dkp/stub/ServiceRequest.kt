/*
 * Root of the request types. Jackson reads and writes a $type property that names the subtype, and
 * each subclass adds its own fields on top of this field-free base.
 */
package hu.calreno.dkp.stub

import com.fasterxml.jackson.annotation.JsonSubTypes
import com.fasterxml.jackson.annotation.JsonTypeInfo

/**
 * Binds each $type value to its class. The wire names are these literal strings, so renaming a
 * class leaves its JSON name as written here, and deserializing into ServiceRequest picks the
 * class by that name.
 */
@JsonSubTypes(JsonSubTypes.Type(SyncPharmaciesRequest::class, name = "SyncPharmaciesRequest"), JsonSubTypes.Type(ModifyUserRequest::class, name = "ModifyUserRequest"), JsonSubTypes.Type(SyncCouponsRequest::class, name = "SyncCouponsRequest"), JsonSubTypes.Type(GetConsentRequest::class, name = "GetConsentRequest"), JsonSubTypes.Type(LoginRequest::class, name = "LoginRequest"), JsonSubTypes.Type(SyncArticlesRequest::class, name = "SyncArticlesRequest"), JsonSubTypes.Type(RegisterRequest::class, name = "RegisterRequest"), JsonSubTypes.Type(SyncRecipeRequest::class, name = "SyncRecipeRequest"), JsonSubTypes.Type(SyncCategoriesRequest::class, name = "SyncCategoriesRequest"), JsonSubTypes.Type(RegisterPushTokenRequest::class, name = "RegisterPushTokenRequest"), JsonSubTypes.Type(LogoutRequest::class, name = "LogoutRequest"), JsonSubTypes.Type(GetDocumentRequest::class, name = "GetDocumentRequest"), JsonSubTypes.Type(SyncRecipeCategoriesRequest::class, name = "SyncRecipeCategoriesRequest"), JsonSubTypes.Type(AcceptConsentRequest::class, name = "AcceptConsentRequest"), JsonSubTypes.Type(PushNotificaionReadRequest::class, name = "PushNotificaionReadRequest"), JsonSubTypes.Type(AuthenticationRequest::class, name = "AuthenticationRequest"))
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "\$type")
open class ServiceRequest() {
    /**
     * True for any ServiceRequest, with hash 1: the base adds nothing. Subclasses decide equality
     * by their own fields, combined with super.equals.
     */
    override fun equals(other: Any?): Boolean {
        if (other !is ServiceRequest) return false
        return true
    }

    /**
     * Always returns 1, so subclasses that xor their own field hash with it flip only the lowest
     * bit.
     */
    override fun hashCode(): Int {
        return 1
    }

    /**
     * The base has no fields to print; subclasses replace this text with their own.
     */
    override fun toString(): String {
        return "ServiceRequest()"
    }
}

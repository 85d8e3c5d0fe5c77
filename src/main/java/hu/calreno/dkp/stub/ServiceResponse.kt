/*
 * Base for the response bodies in this package, holding the optional error that any reply may
 * carry. Subclasses add their payload fields and chain this class's equals and hashCode into their
 * own, so error is part of every response's equality.
 */
package hu.calreno.dkp.stub

import com.fasterxml.jackson.annotation.JsonSubTypes
import com.fasterxml.jackson.annotation.JsonTypeInfo
import java.util.Objects

/**
 * Serialization writes a "$type" property holding the registered name listed below, and
 * deserializing as ServiceResponse reads it to choose the subclass, so each name must match the
 * sender's string exactly.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "\$type")
@JsonSubTypes(
    JsonSubTypes.Type(name = "SyncRecipeCategoriesResponse", value = SyncRecipeCategoriesResponse::class),
    JsonSubTypes.Type(name = "RegisterResponse", value = RegisterResponse::class),
    JsonSubTypes.Type(name = "LoginResponse", value = LoginResponse::class),
    JsonSubTypes.Type(name = "AcceptConsentResponse", value = AcceptConsentResponse::class),
    JsonSubTypes.Type(name = "RegisterPushTokenResponse", value = RegisterPushTokenResponse::class),
    JsonSubTypes.Type(name = "PushNotificaionReadResponse", value = PushNotificaionReadResponse::class),
    JsonSubTypes.Type(name = "SyncRecipeResponse", value = SyncRecipeResponse::class),
    JsonSubTypes.Type(name = "SyncCouponsResponse", value = SyncCouponsResponse::class),
    JsonSubTypes.Type(name = "SyncArticlesResponse", value = SyncArticlesResponse::class),
    JsonSubTypes.Type(name = "SyncPharmaciesResponse", value = SyncPharmaciesResponse::class),
    JsonSubTypes.Type(name = "AuthenticationResponse", value = AuthenticationResponse::class),
    JsonSubTypes.Type(name = "GetConsentResponse", value = GetConsentResponse::class),
    JsonSubTypes.Type(name = "SyncCategoriesResponse", value = SyncCategoriesResponse::class),
    JsonSubTypes.Type(name = "ModifyUserResponse", value = ModifyUserResponse::class),
    JsonSubTypes.Type(name = "LogoutResponse", value = LogoutResponse::class)
)
/**
 * The empty constructor and mutable nullable property let Jackson create the object first and set
 * fields afterwards.
 */
open class ServiceResponse() {
    var error: ResponseError? = null

    override fun toString(): String {
        return "ServiceResponse(error=$error)"
    }

    override fun equals(other: Any?): Boolean {
        // A null argument or anything that is not a ServiceResponse yields false; only error is
        // compared.
        val that: ServiceResponse = other as? ServiceResponse ?: return false

        return Objects.equals(error, that.error)
    }

    override fun hashCode(): Int {
        return Objects.hash(error)
    }
}

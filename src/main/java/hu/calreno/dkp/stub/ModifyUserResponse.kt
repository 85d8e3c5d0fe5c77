/*
 * Response returning the modified User; equality requires ServiceResponse's equality and an equal
 * user.
 */
package hu.calreno.dkp.stub

import java.util.Objects

open class ModifyUserResponse : ServiceResponse() {
    var user: User? = null
    override fun toString(): String {
        return "ModifyUserResponse(" +
                "user=" + user +
                ")"
    }

    override fun equals(other: Any?): Boolean {
        val modifyUserResponse = other as? ModifyUserResponse ?: return false
        return super.equals(modifyUserResponse) && user == modifyUserResponse.user
    }

    /**
     * A null user hashes to 31 before being XORed with the base hash.
     */
    override fun hashCode(): Int {
        return Objects.hash(user).xor(super.hashCode())
    }
}

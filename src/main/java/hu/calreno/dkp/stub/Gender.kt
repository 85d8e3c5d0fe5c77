/*
 * Gender values, with NONE as a third option alongside MALE and FEMALE.
 */
package hu.calreno.dkp.stub

enum class Gender {
    NONE, MALE, FEMALE
}

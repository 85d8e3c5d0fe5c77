/*
 * Four tutorial kinds as plain constants; unlike Mood, none defines a serialized value.
 */
package hu.calreno.dkp.enums

enum class TutorialType {
    GET_TO_KNOW_ACCU_CHEK,
    ACCU_CHEK_SYNC,
    VIDEO_TUTORIAL,
    MANUAL_MEASUREMENT
}

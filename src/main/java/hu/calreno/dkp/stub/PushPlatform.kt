/*
 * Two constants, Android and iOS, with ordinals 0 and 1 in declaration order.
 */
package hu.calreno.dkp.stub

enum class PushPlatform {
    Android,

    iOS;

}

package hu.calreno.dkp.enums

/**
 * A BaseBottomSheetFragment-ben az örökölt osztály melyik méréstípust jeleníti meg
 *
 */
enum class BottomSheetType {
    /**
     * Apart from MEASUREMENT_CHOOSER, these match MeasurementType's names, but CARBOHYDRATE and
     * INSULIN are in a different order.
     */
    MEASUREMENT_CHOOSER,
    BLOOD_SUGAR,
    CARBOHYDRATE,
    INSULIN,
    NOTE
}

package hu.calreno.dkp.enums

/**
 * Mondja meg, hogy az egyik eredmény milyen típusú méréshez rögzül
 *
 */
enum class MeasurementType {
    /**
     * BottomSheetType has the same four names with INSULIN before CARBOHYDRATE, so map by name,
     * not by ordinal.
     */
    BLOOD_SUGAR,
    CARBOHYDRATE,
    INSULIN,
    NOTE
}

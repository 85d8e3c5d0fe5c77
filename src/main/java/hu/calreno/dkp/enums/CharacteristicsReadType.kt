package hu.calreno.dkp.enums

/**
 * Mondja meg, hogy az egyik karaktertisztika olvas milyen típusú
 *
 */
enum class CharacteristicsReadType {
    //termék azonosító
    PRODUCT_ID,
    //szériaszám
    SERIALNUMBER,
    /**
     * Any characteristic read that is neither a product ID nor a serial number.
     */
    ELSE
}

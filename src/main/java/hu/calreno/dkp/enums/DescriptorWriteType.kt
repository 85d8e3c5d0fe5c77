package hu.calreno.dkp.enums

/**
 * A DescriptorWriteread melyik típusú leírót ír, amikor az BleActivity onDescriptorWrite eseményt felcsapjuk
 *
 */
enum class DescriptorWriteType {
    //RACP-t indikálja
    RACP_INDICATION,
    //tárolt adatok számát kérdezi meg
    NUMBER_OF_STORED_RECORD,
    //egyebek
    ELSE
}

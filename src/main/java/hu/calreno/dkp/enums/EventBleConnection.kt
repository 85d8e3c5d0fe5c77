package hu.calreno.dkp.enums

/**
 * Az Accu-Chek készülékhez való csatlakozásnak mely állapotai lehetnek
 *
 */
enum class EventBleConnection {
    //bluetooth keresés elkezdődött
    SCAN_STARTED,
    //sikeres csatlakozás vagy szükséges BleProfile háttérbe küldése
    SUCCESS_CONNECTED,
    //nem megfelelő eszkz vagy paraméter
    INVALID_DEVICE,
    //szinkronizálási hiba, csatlakozási hiba
    SYNC_ERROR,
    /**
     * mérés elmentve
     *
     */
    MEASUREMENT_SAVED,
    //nem sikerül csatlakozni nem kompatibilis eszköz
    FAILED_CONNECTION,
    //nem található új mérés
    NEW_MEASUREMENT_NOT_FOUND,
    //nem talált eszközt a mobil
    DEVICE_NO_FOUND
}

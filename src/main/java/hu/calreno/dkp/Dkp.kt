/*
 * Sets up the application once the base CvApplication startup finishes by starting network
 * observing, initializing Firebase and installing a default Coil image loader, and overrides the
 * modules, device info and App Center secret properties.
 */
package hu.calreno.dkp

import android.os.Build
import coil.Coil
import coil.ImageLoader
import com.google.firebase.FirebaseApp
import hu.belnenia.cvframeworklibrary.CvApplication

class Dkp : CvApplication() {
    override fun onCreate() {
        super.onCreate()
        startNetworkObserving()
        FirebaseApp.initializeApp(this)
        // Coil's library manifest provider would give it this context; library manifests are not merged here.
        Coil.setDefaultImageLoader { ImageLoader(this) }
    }

    override val applicationModules: AppModule
        get() = AppModule
    override val systemInfo: SystemInfo
        get() {
            // Built anew on each read, so manufacturer "abc" with model "X1" yields deviceName
            // "Abc X1", since only the first letter is uppercased.
            return SystemInfo(
                release = false,
                deviceName = Build.MANUFACTURER.capitalize() + " " + Build.MODEL,
                osVersion = Build.VERSION.RELEASE,
                packageName = packageName
            )
        }
    override val appSecretForAppCenter: String
        get() = "YOUR_APP_CENTER_SECRET"

}

package hu.calreno.dkp;

import hu.calreno.dkp.enums.FlavourType;

/**
 * Build constants as the Android build generates them; this build is the Hungarian flavour.
 */
public final class BuildConfig {
    public static final String APPLICATION_ID = "hu.calreno.dkp";
    public static final FlavourType type = FlavourType.HUNGARIAN;
}

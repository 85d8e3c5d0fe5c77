package hu.calreno.dkp.model

/**
 * The last BMI calculation: height in cm, weight in kg. Kept as JSON in the preferences.
 */
class BMIData {
    var height: Int = 0
    var weight: Int = 0
    var bmi: Double = 0.0
}

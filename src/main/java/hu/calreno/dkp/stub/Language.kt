/*
 * The three supported languages, referenced by ApiKey's language field.
 */
package hu.calreno.dkp.stub

enum class Language {
    HUN, ENG, DEU
}

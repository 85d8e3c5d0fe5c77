package hu.calreno.dkp.enums

/**
 * The page a deep link opens.
 */
enum class DeepLinkType {
    ARTICLES,
    ARTICLE_BY_ID,
    RECIPES,
    RECIPES_PER_ID,
    DISCOUNTS,
    BMI,
    FINDRISK,
    MENU
}

package hu.calreno.dkp.repository.base.tables

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One row per recipe category, with its REST URL and raw JSON.
 */
@Entity
class RecipesCategory {
    @PrimaryKey
    var id: Long = 0
    var restUrl: String? = null
    var recipesCategoryJson: String? = null
}

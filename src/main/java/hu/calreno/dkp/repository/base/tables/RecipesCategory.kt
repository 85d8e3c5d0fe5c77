/*
 * Room entity for recipe_category. Each row is keyed by id and holds a REST URL, a category name
 * and the category JSON.
 */
package hu.calreno.dkp.repository.base.tables

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "recipe_category")
class RecipesCategory {
    @PrimaryKey
    var id: Long = 0
    @ColumnInfo(name = "rest_url")
    var restUrl: String? = null
    var recipesCategoryJson: String? = null
    var name: String? = null
}

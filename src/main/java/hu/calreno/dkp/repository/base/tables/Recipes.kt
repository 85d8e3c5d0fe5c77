/*
 * Room entity for the recipes table. Each row is keyed by id and holds a REST URL, its category
 * ids as one string in cat_id, the recipe JSON and an optional publish time.
 */
package hu.calreno.dkp.repository.base.tables

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "recipes")
class Recipes {
    @PrimaryKey
    var id: Long = 0
    @ColumnInfo(name = "rest_url")
    var restUrl: String? = null
    @ColumnInfo(name = "cat_id")
    var categoryIds: String? = null
    var recipesJson: String? = null
    @ColumnInfo(name = "publish_time")
    var publishTime: Long? = null
}

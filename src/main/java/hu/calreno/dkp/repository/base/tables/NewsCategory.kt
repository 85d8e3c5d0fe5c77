/*
 * Room entity for NEWS_CATEGORY, keyed by NEWS_CATEGORY_ID. Each row holds a REST URL and the
 * category JSON.
 */
package hu.calreno.dkp.repository.base.tables

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "NEWS_CATEGORY")
class NewsCategory(
    @PrimaryKey @ColumnInfo(name = "NEWS_CATEGORY_ID") var id: Int? = 0,
    var restUrl: String? = null,
    var newsCategoryJson: String? = null,
)

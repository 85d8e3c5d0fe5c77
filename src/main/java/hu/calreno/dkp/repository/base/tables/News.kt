/*
 * Room entity for the NEWS table, keyed by NEWS_ID. Each row links to a category through
 * NEWS_CATEGORY_ID and holds a REST URL and the raw news JSON.
 */
package hu.calreno.dkp.repository.base.tables

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "NEWS")
class News(
    @PrimaryKey @ColumnInfo(name = "NEWS_ID") var id: Int? = 0,
    @ColumnInfo(name = "NEWS_CATEGORY_ID") var categoryId: Int? = 0,
    @ColumnInfo(name = "NEWS_REST_URL") var restUrl: String? = null,
    var newsJson: String? = null,
)

package hu.calreno.dkp.repository.base.tables

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Each news category row keeps its REST URL and raw JSON.
 */
@Entity
class NewsCategory(
    @PrimaryKey var id: Int? = 0,
    var restUrl: String? = null,
    var newsCategoryJson: String? = null,
)

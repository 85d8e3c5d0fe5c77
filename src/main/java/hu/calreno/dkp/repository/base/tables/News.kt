package hu.calreno.dkp.repository.base.tables

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Each news item is stored as raw JSON with its category id.
 */
@Entity
class News(
    @PrimaryKey var id: Int? = 0,
    var categoryId: Int? = 0,
    var restUrl: String? = null,
    var newsJson: String? = null,
)

package hu.calreno.dkp.repository.base.tables

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Recipe rows keep their JSON and category ids as plain strings.
 */
@Entity
class Recipes {
    @PrimaryKey
    var id: Long = 0
    var restUrl: String? = null
    var categoryIds: String? = null
    var recipesJson: String? = null
}

/*
 * Room table of discounts, each kept as a JSON string under its id.
 */
package hu.calreno.dkp.repository.base.tables

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
class Discounts(
    @PrimaryKey
    var id: Long? = 0,
    var discountJson: String? = null
)

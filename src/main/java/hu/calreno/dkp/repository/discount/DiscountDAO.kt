/*
 * Room DAO for the Discounts table, covering bulk upsert, a full read, deletion by a list of ids
 * and deletion of every row.
 */
package hu.calreno.dkp.repository.discount

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import hu.calreno.dkp.repository.base.tables.Discounts

@Dao
interface DiscountDAO {

    /**
     * REPLACE overwrites any existing row whose id matches an inserted one, so this call both adds
     * and updates.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertOrUpdate(discount: List<Discounts>)

    @Query("SELECT * FROM Discounts")
    fun getDiscounts(): List<Discounts>

    @Query ("DELETE FROM Discounts WHERE id IN (:deletedIds)")
    fun deleteDiscountsByIds(deletedIds: List<Long>)

    @Query ("DELETE FROM Discounts")
    fun deleteAllDiscounts()

}

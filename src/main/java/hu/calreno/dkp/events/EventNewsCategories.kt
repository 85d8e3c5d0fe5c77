/*
 * Data class wrapping a Category list; toString prints each element through Category's toString.
 */
package hu.calreno.dkp.events

import hu.calreno.dkp.stub.Category

data class EventNewsCategories(val newsCategories: ArrayList<Category>)

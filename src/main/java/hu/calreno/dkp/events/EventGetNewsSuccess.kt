/*
 * Bundles a list of Article entries with a category name string.
 */
package hu.calreno.dkp.events

import hu.calreno.dkp.stub.Article

class EventGetNewsSuccess(val news: ArrayList<Article>, val categoryName: String)

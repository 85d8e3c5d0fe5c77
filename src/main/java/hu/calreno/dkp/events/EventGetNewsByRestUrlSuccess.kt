/*
 * Holds a Category and an Article, both nullable and reassignable after construction.
 */
package hu.calreno.dkp.events

import hu.calreno.dkp.stub.Article
import hu.calreno.dkp.stub.Category

class EventGetNewsByRestUrlSuccess(var category: Category?, var article: Article?)

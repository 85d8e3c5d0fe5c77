/*
 * Data class wrapping a Recipe list; the val fixes the reference, not contents.
 */
package hu.calreno.dkp.events

import hu.calreno.dkp.stub.Recipe

data class EventRecipesListArrived(val recipeList: ArrayList<Recipe>)

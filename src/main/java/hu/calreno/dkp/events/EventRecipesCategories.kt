/*
 * Wraps a RecipeCategory list; the val fixes the reference while the list stays mutable.
 */
package hu.calreno.dkp.events

import hu.calreno.dkp.stub.RecipeCategory

data class EventRecipesCategories(val recipeCategories: ArrayList<RecipeCategory>)

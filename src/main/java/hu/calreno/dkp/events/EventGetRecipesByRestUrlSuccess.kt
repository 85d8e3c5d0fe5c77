/*
 * Holds a RecipeCategory and a Recipe, both nullable and reassignable after construction.
 */
package hu.calreno.dkp.events

import hu.calreno.dkp.stub.Recipe
import hu.calreno.dkp.stub.RecipeCategory

class EventGetRecipesByRestUrlSuccess(var category: RecipeCategory?, var recipe: Recipe?)

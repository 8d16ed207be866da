/*
 * Builds argument-free NavDirections for the actionLaunchSubCategory action; the private
 * constructor leaves only the companion factory usable.
 */
package me.brivolio.toniguy.ui

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import me.brivolio.toniguy.R

class CategoryFragmentDirections private constructor() {
  companion object {
    fun actionLaunchSubCategory(): NavDirections = ActionOnlyNavDirections(R.id.actionLaunchSubCategory)
  }
}

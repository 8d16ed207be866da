/*
 * Wraps the member-to-category navigation action as NavDirections; the private constructor leaves
 * only the companion factory.
 */
package me.brivolio.toniguy.ui

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

import me.brivolio.toniguy.R

class MemberFragmentDirections private constructor() {
  companion object {
    fun actionMemberFragmentToCategoryFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_memberFragment_to_categoryFragment)
  }
}

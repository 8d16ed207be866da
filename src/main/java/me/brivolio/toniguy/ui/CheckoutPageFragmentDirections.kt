/*
 * Wraps the checkout screen's two navigation action ids in NavDirections objects; the private
 * constructor leaves only the companion factories.
 */
package me.brivolio.toniguy.ui

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

import me.brivolio.toniguy.R

class CheckoutPageFragmentDirections private constructor() {
  companion object {
    fun actionLaunchAuthentication(): NavDirections =
        ActionOnlyNavDirections(R.id.actionLaunchAuthentication)

    fun actionCheckoutPageFragmentToCategoryFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_checkoutPageFragment_to_categoryFragment)
  }
}

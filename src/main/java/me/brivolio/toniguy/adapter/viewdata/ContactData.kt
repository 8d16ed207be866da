/*
 * Contact fields, all defaulted; address, not name, is passed to the base class.
 */
package me.brivolio.toniguy.adapter.viewdata

import me.brivolio.toniguy.adapter.files.UniversalAdapter

data class ContactData(
    val name: String = "",
    val email: String = "",
    val address: String = "",
    val phone: String = "",
    val lat: Double = 0.0,
    val lon: Double = 0.0
) : UniversalAdapter.BaseViewData(address)

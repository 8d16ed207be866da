/*
 * Category fields, all defaulted so it can be built empty; name is passed to the base class.
 */
package me.brivolio.toniguy.adapter.viewdata

import me.brivolio.toniguy.adapter.files.UniversalAdapter

data class CategoryData(
    val id: Int = 0,
    val number: Int = 0,
    val name: String = "",
    val description: String = "",
    val full_image: String = "",
    val thumb_image: String = ""
) : UniversalAdapter.BaseViewData(name)

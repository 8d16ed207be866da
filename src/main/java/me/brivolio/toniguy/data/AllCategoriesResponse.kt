/*
 * Response body holding the category list under a data property.
 */
package me.brivolio.toniguy.data

import me.brivolio.toniguy.adapter.viewdata.CategoryData

data class AllCategoriesResponse(val data: List<CategoryData>)

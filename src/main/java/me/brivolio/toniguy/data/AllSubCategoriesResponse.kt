/*
 * Response body holding a category's product list under data.
 */
package me.brivolio.toniguy.data

import me.brivolio.toniguy.adapter.viewdata.ProductData

data class AllSubCategoriesResponse(val data: List<ProductData>)

/*
 * A callback contract over the API calls. Each operation hands its outcome to a lambda instead of
 * returning it. Several callbacks also receive a message or status code alongside the data.
 */
package me.brivolio.toniguy.api

import me.brivolio.toniguy.adapter.viewdata.CategoryData
import me.brivolio.toniguy.adapter.viewdata.ProductData
import me.brivolio.toniguy.data.BookingSuccessResponse
import me.brivolio.toniguy.data.SaloonBranch

interface IApiServiceManager {

    /**
     * The categories list is nullable, so a failed request can still report a message and status
     * code.
     */
    fun getCategories(callback: (categories: List<CategoryData>?, message: String, statusCode: Int) -> Unit)
    fun getSubCategories(categoryId: String, callback: (subCategories: List<ProductData>) -> Unit)
    fun getBranches(callback: (branchList: List<SaloonBranch>) -> Unit)
    fun applyForMemberShip(name: String, phone: String, callback: (message: String, statusCode: Int) -> Unit)
    /**
     * The booking data is nullable, so the callback can report only a status code when no booking
     * was returned.
     */
    fun createOnlineBooking(name: String, phone: String, schedule: String, branchId : Int, callback: (bookSuccessData: BookingSuccessResponse?, statusCode: Int) -> Unit)
    fun postOrder(services: ArrayList<String>, callback: (message: String) -> Unit)
}

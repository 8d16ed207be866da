/*
 * Declares the backend HTTP endpoints for Retrofit. Each call returns a Deferred wrapping the raw
 * Response, so the caller awaits it and checks the status code and body itself. The two POST calls
 * are form-encoded, so their @Field values travel in the request body.
 */
package me.brivolio.toniguy.api

import kotlinx.coroutines.Deferred
import me.brivolio.toniguy.data.AllCategoriesResponse
import me.brivolio.toniguy.data.AllSubCategoriesResponse
import me.brivolio.toniguy.data.BookingSuccessResponse
import me.brivolio.toniguy.data.SaloonBranch
import me.brivolio.toniguy.data.SimpleDataResponse
import retrofit2.Response
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface ApiInterface
{
    @GET("branchList")
    fun getBranchListAsync(): Deferred<Response<List<SaloonBranch>>>

    @GET("category")
    fun getCategoriesAsync(): Deferred<Response<AllCategoriesResponse>>

    // Retrofit substitutes serviceId into the {service_id} path segment.
    @GET("category/{service_id}/products")
    fun getSubServicesAsync(@Path("service_id") serviceId : String): Deferred<Response<AllSubCategoriesResponse>>

    @POST("create/customer")
    @FormUrlEncoded
    fun applyForMembershipAsync(@Field("name") name : String,
                                @Field("mobile") mobile : String): Deferred<Response<SimpleDataResponse>>

    @POST("booking")
    @FormUrlEncoded
    fun makeBookingAsync(@Field("name") name : String, @Field("mobile_number") number : String, @Field("start_date") date : String, @Field("branch_id") branchId : Int): Deferred<Response<BookingSuccessResponse>>


    // The mobile number and notes go in the form body. The products list becomes repeated
    // products[] query parameters in the URL, one for each element.
    @POST("order")
    @FormUrlEncoded
    fun postOrderToPosAsync(
        @Field("mobile_number") mobileNumber : String,
        @Field("additional_notes") note: String,
        @Query("products[]")  products : ArrayList<String>): Deferred<Response<SimpleDataResponse>>
}

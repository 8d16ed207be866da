/*
 * Turns the calls of a Retrofit service interface into callback-style methods. Each call that
 * reaches the network launches a coroutine on the main dispatcher, awaits the deferred response,
 * and invokes the caller's lambda there. Failed responses are parsed into a message by
 * RetrofitErrorUtil and logged through Timber. The only shared state is the single service
 * instance and a category list cached by getCategories. Status codes differ per method: booking
 * and membership use 100 and 900, categories use 1 and 0.
 */
package me.brivolio.toniguy.api

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import me.brivolio.toniguy.AppPreferenceHelper
import me.brivolio.toniguy.adapter.viewdata.CategoryData
import me.brivolio.toniguy.adapter.viewdata.ProductData
import me.brivolio.toniguy.data.BookingSuccessResponse
import me.brivolio.toniguy.data.SaloonBranch
import me.brivolio.toniguy.data.SimpleErrorResponse
import timber.log.Timber

object ApiServiceManager: IApiServiceManager {
    private const val TAG = "ApiServiceManager"

    /**
     * Written only after a successful category response; while it is null or an empty list, the
     * next getCategories call goes to the network again.
     */
    private var previouslyLoaded: List<CategoryData>? = null
    /**
     * Built once, when the object is first used, and shared by every request below.
     */
    private val mService: ApiInterface = ServiceGenerator.createService(
        ApiInterface::class.java)

    override fun getBranches(callback: (List<SaloonBranch>) -> Unit) {
        GlobalScope.launch(Dispatchers.Main) {
            try {
                val response = mService.getBranchListAsync().await()

                if (response.isSuccessful) {
                    response.body()?.let { callback(it) }
                } else {
                    // Failures are logged and answered with an empty list, so the caller stops waiting.
                    Timber.e(RetrofitErrorUtil.parseErrorResponse(SimpleErrorResponse::class.java, response))
                    callback(emptyList())
                }
            } catch (e: Exception) {
                Timber.e(e.localizedMessage)
                callback(emptyList())
            }
        }
    }

    /**
     * The callback receives the parsed booking and 100 on success, or null and 900 on an error
     * response or an exception.
     */
    override fun createOnlineBooking(name: String, phone: String, schedule: String, branchId: Int, callback: (BookingSuccessResponse?, Int) -> Unit) {
        GlobalScope.launch(Dispatchers.Main) {
            try {
                val response = mService.makeBookingAsync(name, phone, schedule, branchId).await()

                if (response.isSuccessful) {
                    response.body()?.let {bookingSuccess ->
                        callback(bookingSuccess, 100)
                    } ?: run {
                        Timber.e("Unknown error occurred")
                    }
                } else {
                    // The error is parsed before the callback runs but is logged only after the
                    // callback returns.
                    val error = RetrofitErrorUtil.parseErrorResponse(SimpleErrorResponse::class.java, response)
                    callback(null, 900)
                    Timber.e(error)
                }
            } catch (e: Exception) {
                Timber.e(e.localizedMessage)
                callback(null, 900)
            }
        }
    }

    /**
     * On success the callback gets response.message(), the HTTP status message, rather than
     * anything from the body.
     */
    override fun applyForMemberShip(name: String, phone: String, callback: (String, Int) -> Unit) {
        GlobalScope.launch(Dispatchers.Main) {
            try {
                val response = mService.applyForMembershipAsync(name, phone).await()

                if (response.isSuccessful) {
                    callback(response.message(), 100)
                } else {
                    val error = RetrofitErrorUtil.parseErrorResponse(SimpleErrorResponse::class.java, response)
                    callback(error, 900)
                    Timber.e(error)
                }
            } catch (e: Exception) {
                // Exceptions here are passed to the callback with 900 but are not logged.
                callback(e.localizedMessage, 900)
            }
        }
    }

    /**
     * Success data and error text reach the callback through the same String parameter, so the
     * caller cannot tell them apart by type.
     */
    override fun postOrder(services: ArrayList<String>, callback: (String) -> Unit) {
        GlobalScope.launch(Dispatchers.Main) {
            try {
                // With no stored phone number the !! throws, and the catch below passes that
                // exception's message to the callback.
                val response = mService.postOrderToPosAsync(AppPreferenceHelper.getUserPhoneNumber()!!, "Android App", services).await()

                if (response.isSuccessful) {
                    response.body()?.data?.let { callback(it) }
                } else {
                    val error = RetrofitErrorUtil.parseErrorResponse(SimpleErrorResponse::class.java, response)
                    callback(error)
                    Timber.e(error)
                }
            } catch (e: Exception) {
                Timber.d(e.localizedMessage.toString())
                callback(e.localizedMessage)
            }
        }
    }

    /**
     * Returns 1 with "success" and the list on success, or null, an error message and 0 on
     * failure.
     */
    override fun getCategories(callback: (List<CategoryData>?, String, Int) -> Unit) {
        // Serve the cached categories when a previous load returned some
        if (!previouslyLoaded.isNullOrEmpty()) {
            // On a cache hit the callback runs synchronously on the caller's thread before this
            // method returns; a network load calls back later on the main dispatcher.
            callback(previouslyLoaded, "success", 1)
            return
        }

        GlobalScope.launch(Dispatchers.Main) {
            try {
                val response = mService.getCategoriesAsync().await()

                if (response.isSuccessful) {
                    // An empty list is stored here too, but it does not count as cached because
                    // the check above uses isNullOrEmpty.
                    previouslyLoaded = response.body()?.data
                    previouslyLoaded?.let { callback(it, "success", 1) }
                } else {
                    val msg = RetrofitErrorUtil.parseErrorResponse(SimpleErrorResponse::class.java, response)
                    Timber.e(msg)
                    callback(null, msg, 0)
                }
            } catch (e: Exception) {
                Timber.e(e.localizedMessage)
                callback(null, e.localizedMessage, 0)
            }
        }
    }

    /**
     * The categoryId is passed unchanged to getSubServicesAsync, and every outcome yields a list,
     * possibly empty.
     */
    override fun getSubCategories(categoryId: String, callback: (List<ProductData>) -> Unit) {
        GlobalScope.launch(Dispatchers.Main) {
            try {
                val response = mService.getSubServicesAsync(categoryId).await()

                if (response.isSuccessful) {
                    // A null body throws here, so it is logged and answered with an empty list.
                    val subCategoryResponse = response.body()!!
                    Timber.d(subCategoryResponse.data.size.toString())
                    callback(subCategoryResponse.data)
                } else {
                    Timber.e(RetrofitErrorUtil.parseErrorResponse(SimpleErrorResponse::class.java, response))
                    callback(emptyList())
                }
            } catch (e: Exception) {
                Timber.e(e.localizedMessage)
                callback(emptyList())
            }
        }
    }
}

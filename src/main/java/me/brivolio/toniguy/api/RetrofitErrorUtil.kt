package me.brivolio.toniguy.api

import com.google.gson.Gson
import retrofit2.Response

object RetrofitErrorUtil {

    /**
     * Reads a failed response's error body as errorClass and returns it as text (its toString);
     * without a body, the HTTP status message.
     */
    fun <T> parseErrorResponse(errorClass: Class<T>, response: Response<*>): String =
        response.errorBody()?.charStream()?.let { Gson().fromJson(it, errorClass) }?.toString()
            ?: response.message()
}

package me.brivolio.toniguy.api

import com.jakewharton.retrofit2.adapter.kotlin.coroutines.CoroutineCallAdapterFactory
import me.brivolio.toniguy.MyApp
import me.brivolio.toniguy.R
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Builds the Retrofit services of the shop API, whose address is the api_base_url setting.
 */
object ServiceGenerator {

    private val retrofit: Retrofit by lazy {
        Retrofit.Builder()
            .baseUrl(MyApp.app.getString(R.string.api_base_url))
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(CoroutineCallAdapterFactory())
            .build()
    }

    fun <S> createService(serviceClass: Class<S>): S = retrofit.create(serviceClass)
}

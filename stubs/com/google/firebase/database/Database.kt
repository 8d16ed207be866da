// Stand-in for Firebase's realtime database client (com.google.firebase.database), which no
// registry serves: it reads a node over the database's REST form, GET <firebase_database_url>/<path>.json,
// and decodes it with Gson. The address is the app's firebase_database_url string resource.
package com.google.firebase.database

import android.app.ActivityThread
import android.os.Handler
import android.os.Looper
import com.google.gson.Gson
import java.io.IOException
import java.lang.reflect.ParameterizedType
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

class FirebaseDatabase private constructor(private val url: String) {

    val reference: DatabaseReference
        get() = DatabaseReference(url, "")

    companion object {
        @JvmStatic
        fun getInstance(): FirebaseDatabase {
            val app = ActivityThread.currentApplication()
            val setting = app.resources.getIdentifier("firebase_database_url", "string", app.packageName)
            return FirebaseDatabase(app.getString(setting).trimEnd('/'))
        }
    }
}

class DatabaseError(val message: String)

class DataSnapshot(private val json: String) {
    /** Decodes the node into the indicator's type argument; null for a missing node. */
    fun <T> getValue(type: GenericTypeIndicator<T>): T? =
        Gson().fromJson(json, (type.javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[0])
}

abstract class GenericTypeIndicator<T>

interface ValueEventListener {
    fun onDataChange(snapshot: DataSnapshot)
    fun onCancelled(error: DatabaseError)
}

class DatabaseReference internal constructor(private val url: String, private val path: String) {

    fun child(path: String) = DatabaseReference(url, "${this.path}/$path")

    /** Reads the node once; the listener is called on the main thread. */
    fun addListenerForSingleValueEvent(listener: ValueEventListener) {
        val main = Handler(Looper.getMainLooper())
        client.newCall(Request.Builder().url("$url$path.json").build()).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                main.post { listener.onCancelled(DatabaseError(e.message ?: e.toString())) }
            }

            override fun onResponse(call: Call, response: Response) {
                val body = response.body()?.string() ?: ""
                main.post {
                    if (response.isSuccessful) listener.onDataChange(DataSnapshot(body))
                    else listener.onCancelled(DatabaseError("Read failed: ${response.code()} ${response.message()}"))
                }
            }
        })
    }

    private companion object {
        val client = OkHttpClient()
    }
}

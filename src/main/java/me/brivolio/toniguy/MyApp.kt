/*
 * Publishes the Application instance through app and installs a Timber tree on startup.
 */
package me.brivolio.toniguy

import android.app.Application
import me.brivolio.toniguy.utils.NotLoggingTree
import timber.log.Timber

class MyApp : Application() {

    override fun onCreate() {
        super.onCreate()
        // Reading app before this assignment throws, since it is lateinit.
        app = this
        Timber.plant(NotLoggingTree())


    }

    companion object {
        lateinit var app: MyApp
            @Synchronized get
            private set
    }

}

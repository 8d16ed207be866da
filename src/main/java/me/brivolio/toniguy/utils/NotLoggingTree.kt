package me.brivolio.toniguy.utils

import timber.log.Timber

/**
 * The tree MyApp plants: it takes every Timber call and writes nothing, so the app logs nothing.
 */
class NotLoggingTree : Timber.Tree() {
    override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
    }
}

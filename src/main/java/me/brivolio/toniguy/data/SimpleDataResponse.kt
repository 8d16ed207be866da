package me.brivolio.toniguy.data

/**
 * Serves both the membership and order calls, which return a single data value.
 */
data class SimpleDataResponse(
    val data : String //The response is of string type
)

/*
 * Error message with a code; toString returns only the message.
 */
package me.brivolio.toniguy.data

data class SimpleErrorResponse(val error: String, val code: Int) {
    override fun toString(): String {
        return error
    }
}

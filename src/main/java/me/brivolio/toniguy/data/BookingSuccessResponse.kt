/*
 * Details of a booking that the booking endpoint has created.
 */
package me.brivolio.toniguy.data

data class BookingSuccessResponse(
    val id : Int,
    val branch_id : String,
    val startind_date_time : String,
    val mobile_number : String
)

/*
 * A process-wide singleton holding the cart's products in insertion order. The add and delete
 * methods notify the single registered listener after changing the list. setCartUpdateListener
 * must run before any of them, or the lateinit listener throws
 * UninitializedPropertyAccessException.
 */
package me.brivolio.toniguy.cart

import me.brivolio.toniguy.adapter.viewdata.ProductData

object MyInstanceDB {

    private val cartItems = ArrayList<ProductData>()
    private lateinit var mListener: CartItemChangeListener

    /**
     * Returns the live list itself, so outside changes bypass the listener.
     */
    fun getCartItems(): ArrayList<ProductData> {
        return cartItems
    }

    fun addProduct(product: ProductData): Boolean {
        // contains relies on equals. An equal product already in the cart is rejected, and the
        // method returns false without notifying.
        if (!cartItems.contains(product)) {
            cartItems.add(product)
            mListener.onCartItemChanged()
            return true
        }
        return false
    }

    /**
     * Adds up the prices in cart order; for example, 10.5 and 4.5 give 15.0. An empty cart gives
     * 0.0.
     */
    fun getTotalPrice(): Double {
        var sum = 0.0
        for(i in cartItems.iterator())
            sum += i.price
        return sum
    }

    /**
     * position must be within 0 until the cart size, or removeAt throws IndexOutOfBoundsException.
     */
    fun delete(position: Int){
        cartItems.removeAt(position)
        mListener.onCartItemChanged()
    }

    /**
     * Converts each id to a String in cart order, which matches the shape of the products list
     * ApiInterface.postOrderToPosAsync accepts.
     */
    fun getCartItemIds(): ArrayList<String> {
        val result = ArrayList<String>()
        for(i in cartItems.iterator())
            result.add(i.id.toString())
        return result
    }

    fun deleteAllItems() {
        cartItems.clear()
        mListener.onCartItemChanged()
    }

    fun setCartUpdateListener(listener: CartItemChangeListener) {
        mListener = listener
    }

    interface CartItemChangeListener {
        fun onCartItemChanged()
    }
}

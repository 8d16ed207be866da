/*
 * Product fields with no defaults, made Parcelable by @Parcelize so a product can go into a
 * Bundle; title is passed to the base class.
 */
package me.brivolio.toniguy.adapter.viewdata

import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

import me.brivolio.toniguy.adapter.files.UniversalAdapter

@Parcelize
data class ProductData(
    val id: Int,
    val number: Int,
    val title: String,
    val description: String,
    val full_image: String,
    val thumb_image: String,
    val price: Double
) : UniversalAdapter.BaseViewData(title), Parcelable

package com.velvolin.iptv.core

import android.content.Context

object BrandMedia {
    fun isTrex(context: Context): Boolean = context.packageName == "com.velvolin.iptv"

    /**
     * True for the two named packages only; isTrex implies enabled.
     */
    fun enabled(context: Context): Boolean =
        isTrex(context) || context.packageName == "com.m1k3tech.iptv"

    /**
     * Returns 0 when disabled, or when getIdentifier finds no resource with that name.
     */
    fun loader(context: Context): Int =
        if (enabled(context)) context.resources.getIdentifier(
            "brand_loader", "drawable", context.packageName
        ) else 0

    fun intro(context: Context): Int =
        if (enabled(context)) context.resources.getIdentifier(
            "brand_intro", "raw", context.packageName
        ) else 0
}

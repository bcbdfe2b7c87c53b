/*
 * Holds one search keyword from JSON together with its hot flag.
 */
package com.aldevio.taobaoke.entity

import com.google.gson.annotations.SerializedName

data class SearchKeywordEntity(
    @SerializedName("keywords")
    val keyword: String,
    @SerializedName("is_hot")
    val hot: Boolean
) {

    /**
     * Equality uses keyword alone, so entries differing only in hot count as duplicates.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SearchKeywordEntity) return false
        return keyword == other.keyword
    }

    override fun hashCode(): Int {
        return keyword.hashCode()
    }
}

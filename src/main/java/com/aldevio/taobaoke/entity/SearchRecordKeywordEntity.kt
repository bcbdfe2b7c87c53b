/*
 * Stores one Room row of table searchHistory keyed by keyword; time defaults to the current
 * milliseconds at construction.
 */
package com.aldevio.taobaoke.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "searchHistory")
data class SearchRecordKeywordEntity(
    @PrimaryKey
    @ColumnInfo(name = "keyWord")
    val keyWord: String,
    @ColumnInfo(name = "time")
    val time: Long = System.currentTimeMillis()
) {

    /**
     * Compares keyWord alone, matching the primary key, so records differing only in time are
     * equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as SearchRecordKeywordEntity

        if (keyWord != other.keyWord) return false

        return true
    }

    override fun hashCode(): Int {
        return keyWord.hashCode()
    }
}

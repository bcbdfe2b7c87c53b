/*
 * Room DAO for the searchHistory table: insert or replace a record, read the latest ones, or clear
 * everything.
 */
package com.aldevio.taobaoke.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import com.aldevio.taobaoke.entity.SearchRecordKeywordEntity

@Dao
interface SearchRecordDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(searchRecordKeywordEntity: SearchRecordKeywordEntity)

    /**
     * Returns the newest 20 rows by time; older rows stay stored but are never returned here.
     */
    @Query("select * from searchHistory order by time desc limit 20;")
    fun getSearchHistory(): List<SearchRecordKeywordEntity>

    @Query("delete from searchHistory;")
    fun clear()

}

/*
 * Room database at schema version 1 holding only the SearchRecordKeywordEntity table, with schema
 * export on, reached through searchHistoryDao.
 */
package com.aldevio.taobaoke.database

import androidx.room.Database
import androidx.room.RoomDatabase

import com.aldevio.taobaoke.database.dao.SearchRecordDao
import com.aldevio.taobaoke.entity.SearchRecordKeywordEntity

@Database(
    entities = [SearchRecordKeywordEntity::class],
    version = 1,
    exportSchema = true
)
abstract class CommonDatabase : RoomDatabase() {

    abstract val searchHistoryDao: SearchRecordDao

}

/*
 * Checks the search-history DAO on an in-memory Room database that allows main-thread queries, so
 * the test calls it directly without any scheduler.
 */
package com.aldevio.taobaoke.database

import androidx.room.Room
import org.robolectric.RuntimeEnvironment
import com.aldevio.taobaoke.entity.SearchRecordKeywordEntity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class SearchRecordDaoTest {

    @Test
    fun historyKeepsOneRowPerWordNewestFirstAndClears() {
        val db = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), CommonDatabase::class.java)
            .allowMainThreadQueries().build()
        val dao = db.searchHistoryDao
        dao.insert(SearchRecordKeywordEntity("phone", 1))
        dao.insert(SearchRecordKeywordEntity("shoes", 2))
        // Inserting "phone" again with 3 leaves a single row for it, ahead of "shoes" with 2, so
        // the history reads phone, shoes.
        dao.insert(SearchRecordKeywordEntity("phone", 3))
        assertEquals(listOf("phone", "shoes"), dao.getSearchHistory().map { it.keyWord })
        dao.clear()
        assertEquals(0, dao.getSearchHistory().size)
        db.close()
    }
}

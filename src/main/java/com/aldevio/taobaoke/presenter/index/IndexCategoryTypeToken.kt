/*
 * Gives Gson the full generic type SuperBaseResult<List<CategoryItem>> for parsing cached JSON.
 */
package com.aldevio.taobaoke.presenter.index

import com.aldevio.taobaoke.entity.CategoryItem
import com.aldevio.taobaoke.entity.SuperBaseResult
import com.google.gson.reflect.TypeToken

class IndexCategoryTypeToken :TypeToken<SuperBaseResult<List<CategoryItem>>>(){
}

/*
 * Gson TypeToken subclass fixed to Any, which yields a reusable Type for Any.
 */
package com.aldevio.taobaoke.base

import com.google.gson.reflect.TypeToken

class LocalCacheDataTypeToken : TypeToken<Any>()

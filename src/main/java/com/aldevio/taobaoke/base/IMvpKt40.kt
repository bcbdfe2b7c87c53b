/*
 * Subclasses Gson's TypeToken with Any, whose captured type is Object.
 */
package com.aldevio.taobaoke.base

import com.google.gson.reflect.TypeToken

class IMvpKt40 : TypeToken<Any>()

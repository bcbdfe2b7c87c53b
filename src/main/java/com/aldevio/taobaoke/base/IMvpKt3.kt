/*
 * Subclasses Gson's TypeToken with Any, capturing Object as the type to read.
 */
package com.aldevio.taobaoke.base

import com.google.gson.reflect.TypeToken

class IMvpKt3 : TypeToken<Any>() {

}

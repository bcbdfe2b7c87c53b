/*
 * Gson TypeToken subclass capturing Any, so its type resolves to Object.
 */
package com.aldevio.taobaoke.base

import com.google.gson.reflect.TypeToken

class TypeToken95 : TypeToken<Any>()

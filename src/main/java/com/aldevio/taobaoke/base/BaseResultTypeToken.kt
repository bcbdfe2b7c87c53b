/*
 * Gson type token fixed to Any, read from this subclass's generic superclass.
 */
package com.aldevio.taobaoke.base

import com.google.gson.reflect.TypeToken

internal class BaseResultTypeToken : TypeToken<Any>()

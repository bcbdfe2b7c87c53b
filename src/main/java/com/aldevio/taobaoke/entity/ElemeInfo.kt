/*
 * Holds four read-only strings, set once through the constructor.
 */
package com.aldevio.taobaoke.entity

/**
 * Not a data class, so equality compares instances, not field values.
 */
class ElemeInfo(val kl: String, val url: String, val img: String, val downUrl: String)

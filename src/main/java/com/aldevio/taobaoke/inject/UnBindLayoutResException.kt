/*
 * Bare Throwable subtype with no message or cause, usable as a marker.
 */
package com.aldevio.taobaoke.inject

class UnBindLayoutResException : Throwable()

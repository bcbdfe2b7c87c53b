/*
 * Bundles an optional index payload with optional app-version info; both default to null.
 */
package com.aldevio.taobaoke.entity

data class IndexData(
    var indexEntity: IndexEntity? = null,
    var appVersionEntity: AppVersionEntity? = null
)

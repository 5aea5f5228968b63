package com.example

import androidx.core.content.FileProvider

/**
 * FileProvider keeps its roots in a static cache, while each Robolectric test has its own data
 * dir: a test that shares a file clears the cache first.
 */
fun clearFileProviderCache() {
    (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
}

/*
 * Null returns false at once, and the host must match exactly, so subdomains and lookalike hosts
 * fail.
 */
package com.example

import android.net.Uri

// Only https links to the portal's own host open inside the app.
fun isValidInternalUrl(url: String?): Boolean {
    val uri = Uri.parse(url ?: return false)
    return uri.scheme == "https" && uri.host == "portal.example"
}

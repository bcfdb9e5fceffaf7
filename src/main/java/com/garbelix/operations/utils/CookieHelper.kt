package com.garbelix.operations.utils

import android.content.Context

/** The session name the ticket pages' cookie is kept under. */
const val TSH_SESSION = "TSH_SESSION"

/**
 * Keeps the cookie a web panel's page set, under the panel's session name.
 */
fun saveCookie(context: Context, sessionName: String, cookie: String) {
    // apply writes to disk in the background, but a later read in this process already sees the
    // new cookie.
    context.getSharedPreferences("ops_web_cookies", Context.MODE_PRIVATE).edit().putString(sessionName, cookie).apply()
}

package app.dialog3

import android.content.SharedPreferences

/**
 * The stored second display mode, read as an extension of the preferences: the Kotlin form of
 * SecondDisplayModeKt.getSecondDisplayMode.
 */
fun SharedPreferences.getSecondDisplayMode(): Int = SecondDisplayModeKt.getSecondDisplayMode(this)

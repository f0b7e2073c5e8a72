package com.eltenix.analytics.internal.modues.anticheat

/**
 * Holds the anti-cheat service once the SDK is initialized; null before that.
 */
internal class AntiCheatHolder {
    var antiCheatService: AntiCheatService? = null
}

package com.eltenix.analytics.internal.modues.messaging.objects

/**
 * The push categories from the messaging config, in the server's order. Empty until filled.
 */
internal class PushCategories {
    /**
     * The list is mutable, so anyone holding this object can change it in place.
     */
    val categories: MutableList<MessagingCategory> = mutableListOf()
}

/*
 * Holds a social network post's name and reason once validateSocialNetworkPost accepts them.
 */
package com.eltenix.analytics.internal.validator

internal data class SocialNetworkPostData(
    val name: String,
    val reason: String
)

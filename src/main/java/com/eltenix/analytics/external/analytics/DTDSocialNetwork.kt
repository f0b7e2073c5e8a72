package com.eltenix.analytics.external.analytics

/**
 * A social network, identified by its name.
 */
class DTDSocialNetwork(val value: String)

package com.eltenix.analytics.external.analytics

/**
 * The keys of the referral (UTM) data passed to the referrer call.
 */
enum class DTDReferralProperty {
    /**
     * These five constants match the five standard UTM parameters.
     */
    Source,
    Campaign,
    Content,
    Medium,
    Term
}

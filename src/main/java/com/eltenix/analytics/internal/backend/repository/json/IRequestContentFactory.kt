package com.eltenix.analytics.internal.backend.repository.json

import com.eltenix.analytics.internal.backend.Identifiers
import com.eltenix.analytics.internal.network.IRequestContent

/**
 * Turns a JSON body and the identifiers into request content (body plus headers).
 */
internal interface IRequestContentFactory {
    /**
     * json is the finished body text. The ids are passed separately, not inside it.
     */
    fun createRequestContent(json: String, ids: Identifiers): IRequestContent
}

/*
 * Carries the HTTP outcome of a step: the headers, which JsonIgnore keeps out of JSON, the status
 * code, which is -1 until set, and the body text.
 */
package com.ni.eseries.aa.batch

import com.fasterxml.jackson.annotation.JsonIgnore
import javax.ws.rs.core.MultivaluedHashMap
import javax.ws.rs.core.MultivaluedMap

data class HttpJobStepResult(@field:JsonIgnore var resultHttpHeaders : MultivaluedMap<String,Any> = MultivaluedHashMap<String,Any>(),
                             var httpStatusCode : Int = -1,
                             var httpReturnBody : String = ""
                             ) : JobStepResultData

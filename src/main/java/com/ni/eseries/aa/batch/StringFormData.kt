/*
 * Multipart form part that holds a text value sent as JSON.
 */
package com.ni.eseries.aa.batch

import org.apache.http.entity.ContentType

class StringFormData(name: String, text: String) : MultipartFormData(name, null, ContentType.APPLICATION_JSON, null) {
    var text = text
}

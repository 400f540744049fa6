/*
 * Sealed base for form parts; MultipartFormBody writes each subclass differently.
 */
package com.ni.eseries.aa.batch

import org.apache.http.entity.ContentType

sealed class MultipartFormData (
  val name: String,
  val filename: String?,
  val contentType: ContentType,
  val encoding: String?
)

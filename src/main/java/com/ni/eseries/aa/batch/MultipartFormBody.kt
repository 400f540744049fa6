/*
 * Builds a multipart/form-data request body: callers add string or file parts, read the content
 * type, then stream every part with writeTo. The content type, each part header and the footer
 * share one random boundary, created on first use and cached. Files added with a nonzero size
 * limit become BinaryFormData and are written from its byte array; others are streamed from disk
 * in blocks.
 */
package com.ni.eseries.aa.batch

import java.io.File
import java.io.OutputStream
import java.security.SecureRandom
import kotlin.io.forEachBlock
import org.apache.http.entity.ContentType
import org.apache.http.message.BasicNameValuePair

class MultipartFormBody {

  private val BOUNDARY_PREFIX = "--"
  private val BOUNDARY_SUFFIX = "--"
  private val BLOCK_SIZE = 512 * 1024      // 512 * 1k = 512k

  private val NEWLINE = "\r\n"
  private val BOUNDARY_PARAM = "boundary"

  private val partData: ArrayList<MultipartFormData> = ArrayList()
  private var boundary: String? = null

  fun addStringData(name: String, data: String) {
    partData.add(StringFormData(name, data))
  }

  /**
   * The default maxDataSize of zero selects streaming FileFormData; any other value is passed on
   * to BinaryFormData.
   */
  fun addFileData(name: String, file: File, maxDataSize: Long = 0) {
    if (maxDataSize == 0L) partData.add(FileFormData(name, file))
    else partData.add(BinaryFormData(name, file, maxDataSize))
  }

  fun isNotEmpty(): Boolean {
    return partData.isNotEmpty()
  }

  fun getContentType(): ContentType {
    val param = BasicNameValuePair(BOUNDARY_PARAM, getBoundary())
    val type = ContentType.MULTIPART_FORM_DATA.withParameters(param)
    return type
  }

  fun writeTo(stream: OutputStream) {
    partData.forEach { bodyPart ->

      // Write the part header.
      stream.write(createPartHeader(bodyPart))
      when (bodyPart) {
        is StringFormData -> {
          val text = bodyPart.text
          stream.write(text.toByteArray())
        }
        is BinaryFormData -> {
          stream.write(bodyPart.byteArray)
        }
        is FileFormData -> {
          bodyPart.file.forEachBlock(
            BLOCK_SIZE
          ) { byteArray: ByteArray, count: Int ->
            stream.write(byteArray, 0, count)
          }
        }
      }
      // Each part's content ends with CRLF before the next boundary line.
      stream.write(NEWLINE.toByteArray())
    }
    stream.write(createFooter())
    stream.flush()
  }

  /**
   * Header holds name, optional filename, content type and optional transfer encoding, then a
   * blank line.
   */
  private fun createPartHeader(bodyPart: MultipartFormData): ByteArray {

    val buffer = StringBuilder()
    buffer.append(BOUNDARY_PREFIX).append(getBoundary()).append(NEWLINE)
    buffer.append("Content-Disposition: form-data; name=\"").append(bodyPart.name).append("\"")
    if (bodyPart.filename != null) buffer.append("; filename=\"").append(bodyPart.filename).append("\"")
    buffer.append(NEWLINE)
    buffer.append("Content-Type: ").append(bodyPart.contentType.toString()).append(NEWLINE)
    if (bodyPart.encoding != null) buffer.append("Content-Transfer-Encoding: ").append(bodyPart.encoding).append(NEWLINE)
    buffer.append(NEWLINE)
    return buffer.toString().toByteArray()
  }

  /**
   * The closing delimiter is the boundary wrapped in double dashes, ending the body.
   */
  private fun createFooter(): ByteArray {
    val buffer = StringBuilder()
    buffer.append(BOUNDARY_PREFIX).append(getBoundary()).append(BOUNDARY_SUFFIX).append(NEWLINE)
    return buffer.toString().toByteArray()
  }

  private fun getBoundary(): String {

    // Reusing the cached value keeps the header, parts and footer boundaries identical.
    this.boundary?.let { return it }
    val buffer = StringBuilder()
    // The count is 30 plus nextInt(11), so boundaries are 30 to 40 characters; e.g. 5 gives 35.
    val rand = SecureRandom()

    (1..(30 + rand.nextInt(11))).forEach { _ ->
      var chr: Int = 0
      // Draw until the offset maps to a digit or an ASCII letter
      do {
        chr = rand.nextInt(75)
      } while (chr !in 0..9 && (chr !in 17..42) && chr !in 49..74)
      buffer.append('0' + chr)
    }

    this.boundary = buffer.toString()
    return this.boundary!!
  }

}

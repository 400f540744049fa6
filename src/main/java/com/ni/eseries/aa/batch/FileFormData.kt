package com.ni.eseries.aa.batch

import java.io.File
import org.apache.http.entity.ContentType

/**
 * Used to carry binary data, typically a file on local storage, as part
 * of the multi-part MIME into the API dispatcher. Not intended to be
 * a general purpose class, this will always be treated as a binary chunk
 * of data and likely placed into a file on the local storage device.
 *
 * @param name - the name of the single part datum
 * @param file - the file object which should be used to persist all binary data.
 */
class FileFormData(name: String, var file: File) : MultipartFormData(name, file.name, ContentType.APPLICATION_OCTET_STREAM, "binary") {

}

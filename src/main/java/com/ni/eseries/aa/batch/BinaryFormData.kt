/*
 * Multipart form part that loads a file's bytes into memory as octet-stream binary content.
 */
package com.ni.eseries.aa.batch

import java.io.File
import java.io.FileInputStream

import org.apache.http.entity.ContentType

class BinaryFormData(name : String,
                     file : File,
                     maxFileSize: Long
) : MultipartFormData(name, file.name, ContentType.APPLICATION_OCTET_STREAM, "binary") {
    var byteArray : ByteArray
    init {
        // Reads at most maxFileSize bytes of the file
        val capacity = kotlin.math.min(file.length(),maxFileSize).toInt()
        // A 5000-byte file with maxFileSize 4096 gets a 4096-byte buffer, so bytes past that limit
        // are not read.
        byteArray = ByteArray(capacity)
        FileInputStream(file).use { stream -> stream.read( byteArray )}
    }
}

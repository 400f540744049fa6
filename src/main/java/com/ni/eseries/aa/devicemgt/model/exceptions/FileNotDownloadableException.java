/*
 * A checked exception that carries a reason and a file name and is exposed as an API model. Its
 * constructor and getters normalize both values.
 */
package com.ni.eseries.aa.devicemgt.model.exceptions;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

@ApiModel
public class FileNotDownloadableException extends Exception
{
    @ApiModelProperty(required = true, value = "")
    private FileNotDownloadableReason m_ExceptionType;

    @ApiModelProperty(required = true, value = "")
    private String m_FileName;

    public enum FileNotDownloadableReason {unknownException, invalidSignature, unknownVersion, invalidType};

    public FileNotDownloadableException(
        FileNotDownloadableReason exceptionCode,
        String fileName)
    {
        super();

        // Only invalidSignature is kept as given. Every other reason, including unknownVersion,
        // invalidType and null, is stored as unknownException.
        if (FileNotDownloadableReason.invalidSignature == exceptionCode) {
            m_ExceptionType = exceptionCode;
        } else {
            m_ExceptionType = FileNotDownloadableReason.unknownException;
        }

        m_FileName = fileName;
    }

    public FileNotDownloadableReason getExceptionCode() {
        return m_ExceptionType;
    }

    public String getFileName() {

        // A null file name is returned as an empty string, so this getter never returns null.
        if (null == m_FileName) {
            return "";
        }

        return m_FileName;
    }
}

/*
 * Enumerates trust levels of a storage system certificate, plus unknown.
 */
package com.ni.eseries.aa.restapi.beans;

public enum StorageSystemCertificateStatus {
	trusted,
	partiallyTrusted,
	untrusted,
	unknown
}

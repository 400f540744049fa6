/*
 * Shared constants for writing and reading raw HTTP/1.1 request and response text, choosing a
 * proxy through PAC scripts, and naming and uploading compressed AutoSupport bundle files; the
 * interface has constants only and no methods.
 */
package com.ni.eseries.aa.devicemgt.asup;

public interface HTTPConstants {
	/**
	 * Each method token ends in a space, so a path can follow it directly.
	 */
	String HTTP_PUT = "PUT ";
	String HTTP_POST = "POST ";
	String HTTP_GET = "GET ";
	String HTTP = "http";
	String HTTPS = "https";
	String HTTP_HOST = "Host: ";
	String CONNECT = "CONNECT";
	String CONTENT_TYPE = "Content-Type: ";
	String CONTENT_LENGTH = "Content-Length: ";
	String JAVA_SCRIPT = "javascript";
	String PROXY = "PROXY";
	String DIRECT = "DIRECT";
	/**
	 * Status codes are strings, so they are matched against response text rather than against an
	 * int.
	 */
	String HTTP_OK = "200";
    String HTTP_CREATED = "201";
	String HTTP_AUTHENTICATION_REQUIRED = "407";
	String DOT = ".";
	String SPACE = " ";
	String COLON = ":";
	String TEXT =".txt";
	String ZIP =".zip";
	String SEVENZIP =".7z";
	String XHEADER_SEPERATOR =": ";
	/**
	 * HTTP requires each header line, and the blank line that ends the headers, to end with CR LF.
	 */
	String CRLF = "\r\n";
	/**
	 * Both values are read once, when the interface is initialized; an unset property gives null.
	 */
	String USER_DIRECTORY = System.getProperty("devmgr.datadir");
	String FILE_SEPARATOR = System.getProperty("file.separator");
	int HTTP_DEFAULT_PORT = 80;
	int HTTPS_DEFAULT_PORT = 443;
	int SOCKET_TIME_OUT = 180000;
	String CHAR_SET_NAME = "US-ASCII";
	String HTTP_VERSION = "HTTP/1.1";
	String HTTP_AUTHORIZATION = "Proxy-Authorization: Basic ";
	String HTTP_RESPONSE_START = "HTTP/";
	String STATUS_CODE = "status";
	String STATUS_DESCRIPTION = "description";
	String CONNECTION_HEADER = "Connection: close";
	String CACHE_CONTROL_HEADER = "Cache-Control: no-store";
	String USER_AGENT_HEADER = "User-Agent: ";
	/**
	 * This is the MIME type of the 7z archives named with SEVENZIP.
	 */
	String ASUP_MESSAGE_FORMAT = "application/x-7z-compressed";
	String PAC_ENTRY_FUNCTION = "FindProxyForURL";
	String PAC_HELPER_FILE = "PacHelper.js";
	String PAC_UTILS_FILE = "PacUtils.js";
	int CHUNK_SIZE = 8192;
	String UTF_8_STRING = "UTF-8";
	String ASUP_HTTP_UPLOAD_URL = "http://support.vendor.example/put/AsupPut/";
	String ASUP_HTTPS_UPLOAD_URL = "https://support.vendor.example/put/AsupPut/";
	String ASUP_HTTP_UPLOAD_TEST_URL = "http://testbed.vendor.example/put/AsupPut/";
	String ASUP_HTTPS_UPLOAD_TEST_URL = "https://testbed.vendor.example/put/AsupPut/";

}

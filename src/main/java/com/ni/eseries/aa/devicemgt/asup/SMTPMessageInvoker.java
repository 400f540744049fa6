/*
 * Delivers a support bundle by speaking SMTP directly over a socket to port 25 of the configured
 * mail server. It runs HELO, MAIL FROM, RCPT TO and DATA, then streams a multipart MIME message
 * whose one part is the bundle in base64. It then checks the server's final reply and sends QUIT.
 * Sender, reply-to and server come from the configuration given to a constructor, while Date,
 * Subject and extra headers come from a properties file read at construction. Each step reports an
 * int code, 0 on success, and the socket, reader, writer and last reply line are instance state
 * shared by all steps, so the steps must run in that fixed order.
 */
package com.ni.eseries.aa.devicemgt.asup;

import com.ni.eseries.aa.restapi.beans.AsupResponse;
import com.ni.eseries.aa.restapi.beans.asup.AutoSupportConfigResponse;
import com.ni.eseries.aa.restapi.beans.asup.AutoSupportSmtpConfiguration;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.annotation.Nonnull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SMTPMessageInvoker extends AbstractMessageInvoker implements MessageInvoker {

	private static final Logger LOG = LoggerFactory.getLogger(SMTPMessageInvoker.class);

	/**
	 * Supplies the boundary string, header keys and error message patterns; a missing bundle or
	 * key makes getString or getBundle throw MissingResourceException, which here would fail class
	 * initialization.
	 */
	private static final ResourceBundle RESOURCE = ResourceBundle.getBundle("com.ni.eseries.aa.devicemgt.asup.AsupMessages");

	private static final String SMTP_ASUP_FILE_NAME = "body.7z";

	private static final String ASUP_SMTP_SUBJECT_KEY = "SUBJECT";

	private static final String ASUP_SMTP_GENERATED_ON_KEY = "GENERATED_ON";

	private static final String DEFAULT_HEADER_VALUE = "<unknown>";

	/**
	 * The boundary text comes from the bundle and is reused in the Content-Type header and both
	 * delimiter lines, so all three agree.
	 */
	private static final String MIME_MULTIPART_SEPARATOR = RESOURCE.getString("ASUP_MIME_MULTIPART_SEPARATOR");

	private static final String MIME_MULTIPART_START = "--" + MIME_MULTIPART_SEPARATOR;

	/**
	 * The closing delimiter adds a trailing "--" after the boundary, as MIME requires after the
	 * last part.
	 */
	private static final String MIME_MULTIPART_END = "--" + MIME_MULTIPART_SEPARATOR + "--";

	private static final String CONTENT_TYPE_APPLICATION = "Content-Type: application/x-7z-compressed";

	private static final String CONTENT_TYPE_MULTIPART = "Content-Type: multipart/mixed; boundary=\""
			+ MIME_MULTIPART_SEPARATOR + "\"";

	// SMTP Variables
	private InetAddress smtpMailServer;

	private File smtpXHeaders;

	private File asupSupportBundle;

	/**
	 * Socket, reader and writer are created by createSMTPServerConnection and stay null until
	 * then, which is why closeSMTPServerConnection checks each for null.
	 */
	private Socket smtpSocket;

	private BufferedReader bufReader;

	private BufferedWriter bufWriter;

	/**
	 * Holds the last line read by readSMTPServerReply; validateSMTPServerReply and getStatusCode
	 * inspect it after each read, so for a multi-line reply only the final line is kept.
	 */
	private String replyString;

	/**
	 * Counts recipients rejected with 550 during the current session.
	 */
	private int badEmailAddressCount;

	private List<String> smtpEmailAddressList;

	private String smtpFromAddressString;

	private String smtpReplyToAddressString;

	/**
	 * Fixed loopback literal sent as the HELO argument; it is not derived from the local host.
	 */
	private String smtpMailHeloHostIPString = "127.0.0.1";

	/**
	 * Loaded from the x-header file in the constructor; supplies the Date and Subject values and
	 * is also written out header by header.
	 */
	private Properties asupXHeaderProperties;

	// sequence number as part of Msg Response
	private Long sequenceNumber;

	/**
	 * Both constructors run the same steps: validate and keep both files, copy the sequence
	 * number, load the x-header properties, then resolve the mail server, which can throw
	 * UnknownHostException, so construction itself can fail.
	 */
	public SMTPMessageInvoker(AsupResponse asupConfig, File xHeaderFile, File asupSupportBundleFile)
			throws IOException {

		validateFile(xHeaderFile);
		smtpXHeaders = xHeaderFile;
		validateFile(asupSupportBundleFile);
		asupSupportBundle = asupSupportBundleFile;
		sequenceNumber = asupConfig.getSequence();
		asupXHeaderProperties = new Properties();
		readXHeaders(asupXHeaderProperties, smtpXHeaders);
		initializeTransportParameters(asupConfig);
	}

	public SMTPMessageInvoker(@Nonnull AutoSupportConfigResponse currentConfig, @Nonnull File xHeaderFile, @Nonnull File bundleFile) throws IOException {

		validateFile(xHeaderFile);
		smtpXHeaders = xHeaderFile;
		validateFile(bundleFile);
		asupSupportBundle = bundleFile;
		sequenceNumber = currentConfig.getSequenceNumber();
		asupXHeaderProperties = new Properties();
		readXHeaders(asupXHeaderProperties, smtpXHeaders);
		initializeTransportParameters(currentConfig);
	}

	/**
	 * Older configuration form; it only maps its fields onto the common initializer.
	 */
	@Deprecated
	private void initializeTransportParameters(@Nonnull AsupResponse asupConfig) throws UnknownHostException {
		initializeTransportParameters(asupConfig.getMailServer(), asupConfig.getMailSenderAddr(), asupConfig.getMailReplyAddr());
	}

	private void initializeTransportParameters(@Nonnull AutoSupportConfigResponse currentConfig) throws UnknownHostException {

		// The SMTP section is dereferenced directly, so the configuration must carry one.
		AutoSupportSmtpConfiguration smtpConfiguration = currentConfig.getSmtpConfiguration();
		initializeTransportParameters(smtpConfiguration.getMailServer(), smtpConfiguration.getMailSenderAddress(), smtpConfiguration.getMailReplyAddress());
	}

	private void initializeTransportParameters(@Nonnull String mailServer, @Nonnull String mailSenderAddress, @Nonnull String mailReplyAddress) throws UnknownHostException {

		smtpMailServer = InetAddress.getByName(mailServer);
		// Recipients are not taken from the configuration but chosen by the feature phase.
		smtpEmailAddressList = getSmtpUploadAddresses(FEATURE_PHASE);
		smtpFromAddressString = mailSenderAddress;
		smtpReplyToAddressString = mailReplyAddress;
	}

	public static String getSmtpUploadAddress() {
		// Uses the same phase test as getSmtpUploadAddresses, so the address reported by
		// getDispatchAddress matches the sole recipient; change both together.
		return (FEATURE_PHASE == AutoSupportFeaturePhase.release) ? "autosupport@vendor.example" : "testbed@asup.vendor.example";
	}

	private static List<String> getSmtpUploadAddresses(@Nonnull AutoSupportFeaturePhase featurePhase) {

		// Always a one-element list, which makes the all-recipients-rejected check in
		// validateSMTPServerReply trip on the first 550.
		List<String> uploadAddrs = new ArrayList<>();

		if (featurePhase == AutoSupportFeaturePhase.release) {
			uploadAddrs.add("autosupport@vendor.example");
		} else {
			uploadAddrs.add("testbed@asup.vendor.example");
		}
		return uploadAddrs;
	}

	private BufferedWriter getSMTPSocketWriter() {
		return bufWriter;
	}

	/*************************************************************
	 * Method: beginSMTPSession()
	 * 
	 * @return int -return value: 0 -> success other than 0 ->failure. Description: This call connects to the SMTP
	 *         server via a TCP/IP connection. Then sends separate commands in the SMTP SAP to the SMTP mail server and
	 *         checks for each sending command that a response is received. HELO <domain> Mail From: <sender address>
	 *         RCPT TO: <recipient1 address> DATA. If any of the above fails it disconnects from the SMTP Server and
	 *         closes the TCP/IP connection and returns respective error codes.
	 ************************************************************/
	public int beginSMTPSession() {

		// Reset before any RCPT TO so rejections from an earlier session do not count toward the
		// all-rejected limit.
		badEmailAddressCount = 0;

		// Connect to the SMTP Server via TCP Connection
		int returnCode = createSMTPServerConnection();

		// Closes even on failure because the socket may already be open when only the streams or
		// the greeting failed.
		if (returnCode != 0) {
			closeSMTPServerConnection();
			return returnCode;
		}

		// Send HELO <hostname>
		returnCode = writeMessageElement(0, "HELO " + smtpMailHeloHostIPString);
		if (returnCode != 0) {
			closeSMTPServerConnection();
			return returnCode;
		}

		// Send Mail From: <sender address>
		returnCode = writeMessageElement(1, "MAIL FROM: " + smtpFromAddressString);
		if (returnCode != 0) {
			closeSMTPServerConnection();
			return returnCode;
		}

		Iterator<String> iterator = smtpEmailAddressList.iterator();
		while (iterator.hasNext()) {
			String recipient = "RCPT TO: " + iterator.next();
			returnCode = writeMessageElement(2, recipient);
			// A 550 for one recipient still returns 0 unless every recipient was rejected, so the
			// loop stops only on the all-rejected code 9 or an unexpected reply.
			if (returnCode != 0) {
				LOG.error("Found invalid recipient email address: " + recipient);
				closeSMTPServerConnection();
				return returnCode;
			}
		}

		// A 354 reply leaves the server waiting for message content, which
		// dispatchAutoSupportBundle sends next over the still-open connection.
		returnCode = writeMessageElement(3, "DATA");

		if (returnCode != 0) {
			closeSMTPServerConnection();
			return returnCode;
		}

		return returnCode;
	}

	/*************************************************************
	 * Method: endSMTPSession()
	 * 
	 * @return none Description: This call sends the QUIT SMTP command to the SMTP Server and disconnects from it. Then
	 *         it closes the TCP/IP connection.
	 ************************************************************/
	public void endSMTPSession() {

		sendQuitSMTPCommand();
		closeSMTPServerConnection();
	}

	/**
	 * Each resource is closed in its own try, so a failure on one is only logged and the rest are
	 * still closed; the fields keep their references afterwards.
	 */
	private void closeSMTPServerConnection() {

		if (smtpSocket != null) {
			try {
				smtpSocket.close();
			} catch (IOException ioException) {
				LOG.error("IOException occured while closing SMTP Server Connection");
			}
		}
		if (bufReader != null) {
			try {

				bufReader.close();
			} catch (IOException ioException) {
				LOG.error("IOException occured while closing stream Reader");
			}
		}
		if (bufWriter != null) {
			try {
				bufWriter.flush();
				bufWriter.close();
			} catch (IOException ioException) {
				LOG.error("IOException occured while closing stream Writer");
			}
		}
	}

	// Private Method to determine if the Message Was Sent or Not
	private int isSMTPMessageSent(int smtpCommandType) {
		// Reads the next reply and judges it with the given command type.
		return validateSMTPServerReply(smtpCommandType);
	}

	/**
	 * SMTP lines end with CRLF; flushing each line pushes it out at once instead of holding it in
	 * the buffer.
	 */
	private void sendMessage(String message) throws IOException {

		bufWriter.write(message);
		bufWriter.write("\r\n");
		bufWriter.flush();
	}

	private void sendNewLineCharacter() throws IOException {
		bufWriter.write("\r\n");
		bufWriter.flush();
	}

	/**
	 * Returns 1 or 2 if the socket cannot be opened, 3 to 5 if the streams cannot be created,
	 * otherwise the result of validating the server's greeting.
	 */
	private int createSMTPServerConnection() {

		try {
			LOG.info("Mail Server IP: " + smtpMailServer.getHostAddress());
			// Port 25 is fixed; the server address was resolved at construction.
			smtpSocket = new Socket(smtpMailServer, 25);

		} catch (IOException ioException) {
			LOG.error(
					"IOException occurred while opening Socket connection to Mail server. " + ioException.getMessage());
			return 1;
		} catch (Exception exception) {
			LOG.error("Unknown Exception occurred while opening Socket connection to Mail server. "
					+ exception.getMessage());
			return 2;
		}

		try {
			// Replies are decoded as ISO-8859-1 while commands and message data are encoded as
			// UTF-8; for ASCII content both give the same bytes.
			bufReader = new BufferedReader(new InputStreamReader(smtpSocket.getInputStream(), "ISO-8859-1"));
			bufWriter = new BufferedWriter(new OutputStreamWriter(smtpSocket.getOutputStream(), "UTF-8"));
		} catch (UnsupportedEncodingException uee) {
			LOG.error("UnsupportedEncodingException occurred while opening stream reader/writer. " + uee.getMessage());
			return 3;
		} catch (IOException ioe) {
			LOG.error("IOException occurred while opening stream reader/writer. " + ioe.getMessage());
			return 4;
		} catch (Exception e) {
			LOG.error("Unknown Exception occurred while opening stream reader/writer. " + e.getMessage());
			return 5;
		}

		// 6: session initiation greeting
		return validateSMTPServerReply(6);

	}

	/**
	 * Reads lines until one is not a continuation line; returns 4 when the stream ends or an
	 * IOException occurs, 5 on other exceptions, 0 otherwise.
	 */
	private int readSMTPServerReply() {

		boolean keepReading = true;
		replyString = null;
		LOG.info("Start Reading SMTP Server reply");

		while (keepReading) {

			try {
				replyString = bufReader.readLine();
			} catch (IOException ioException) {
				LOG.error("IOException occurred while reading reply from SMTP Server. " + ioException.getMessage());
				return 4;
			} catch (Exception exception) {
				LOG.error("Exception occurred while reading reply from SMTP Server. " + exception.getMessage());
				return 5;
			}

			if (replyString == null) {
				LOG.error("Null Reply from SMTP Server.");
				return 4;
			}

			LOG.info("SMTP Server Reply: <" + replyString + ">");

			// A continuation line has a hyphen right after the three-digit code: "250-SIZE" keeps
			// reading while "250 OK" stops; indexOf finds the first hyphen, so "250 a-b" (hyphen
			// at 5) also stops.
			if (replyString.indexOf("-") != 3)
				keepReading = false;

		}
		return 0;
	}

	// Private method to send the SMTP commands and read reply.
	private int writeMessageElement(int smtpCommandType, String smtpCommand) {

		// A write failure is only logged; the result still comes from reading and validating the
		// next reply.
		try {
			bufWriter.write(smtpCommand + "\r\n");
			bufWriter.flush();

		} catch (IOException ioException) {
			LOG.error(
					"IOException occured while sending SMTP command: " + smtpCommand + " " + ioException.getMessage());
		} catch (Exception exception) {
			LOG.error("Unknown Exception occured while sending SMTP command: " + smtpCommand + " "
					+ exception.getMessage());
		}

		return validateSMTPServerReply(smtpCommandType);

	}

	// Private method to send the QUIT command to the SMTP Mail Server.
	private int sendQuitSMTPCommand() {
		return writeMessageElement(4, "QUIT");
	}

	/**
	 * Sends RSET then QUIT, reading a reply after each; both outcomes are ignored and the caller
	 * still closes the connection.
	 */
	private void sendResetSMTPCommand() {

		writeMessageElement(5, "RSET");
		sendQuitSMTPCommand();
	}

	// method to verify the reply from SMTP server. Based on the command type, the reply string is
	// validated
	private int validateSMTPServerReply(int smtpCommandType) {

		LOG.info("Validating SMTP Server reply for command type: " + smtpCommandType);

		int returnCode = readSMTPServerReply();

		if (returnCode != 0)
			return returnCode;

		// 451 and 500 are checked before the per-command rules, so they return 6 and 7 for any
		// command type without sending RSET.
		if (replyString.indexOf("451") == 0) {
			LOG.error("Timeout error received in reply: 451");
			return 6;
		}

		if (replyString.indexOf("500") == 0) {
			LOG.error("Unknown command error received in reply: 500");
			return 7;
		}

		switch (smtpCommandType) {
		case 6: { // session initiation

			// Only a 220 greeting passes; otherwise the session is reset and 1 is returned, the
			// same code a socket open failure gives.
			if (!replyString.startsWith("220")) {
				LOG.error("Unexpected return code received for Session Initiation");

				String errorStatusString = MessageFormat.format(RESOURCE.getString("SMTP_SESSION_INITIATION_ERROR"),
						getStatusCode());
				LOG.error(errorStatusString);
				sendResetSMTPCommand();
				return 1;
			}
		}
			break;

		case 0: { // HELO

			// HELO failure returns 8 without RSET; beginSMTPSession then closes the connection.
			if (!replyString.startsWith("250")) {
				LOG.error("Unexpected return code received for HELO command");
				return 8;
			}
		}
			break;

		// Type 1 also judges the reply to the terminating dot of the message data, since
		// dispatchAutoSupportBundle validates that reply with this type.
		case 1: { // MAIL FROM / message handshake

			if (!replyString.startsWith("250")) {

				LOG.error("Unexpected return code received for Handshake command");
				String errorStatusString = MessageFormat.format(RESOURCE.getString("SMTP_MAIL_COMMAND_ERROR"),
						getStatusCode());
				LOG.error(errorStatusString);
				sendResetSMTPCommand();
				return 8;
			}
		}
			break;

		case 2: { // RCPT TO

			if (replyString.startsWith("250")) {
				return 0;

			} else if (replyString.startsWith("550")) {
				// Example: with the one-address list a single 550 makes the count 1, equal to the
				// list size, so RSET and QUIT are sent and 9 is returned.
				badEmailAddressCount++;
				if (badEmailAddressCount == smtpEmailAddressList.size()) {
					LOG.error("No valid TO address were found in the request command");
					sendResetSMTPCommand();
					return 9;
				} else
					return 0;
			}

			else {
				LOG.error("Unexpected return code received for RCPT TO command");
				sendResetSMTPCommand();
				return 8;
			}
		}

		// Each branch of the RCPT TO case returns, so control never falls into this case from
		// above.
		case 3: // DATA
			if (!replyString.startsWith("354")) {
				LOG.error("Unexpected return code received for SENDCONTENT command");

				String errorStatusString = MessageFormat.format(RESOURCE.getString("SMTP_DATA_COMMAND_ERROR"),
						getStatusCode());
				LOG.error(errorStatusString);
				sendResetSMTPCommand();
				return 8;

			}

			break;

		case 4: { // QUIT

			// QUIT expects 221; a mismatch returns 8, which endSMTPSession and
			// sendResetSMTPCommand ignore.
			if (!replyString.startsWith("221")) {
				return 8;

			}

		}
			break;

		// RSET replies are read but never rejected beyond the 451 and 500 checks.
		case 5: // RSET
			break;

		default: {
			LOG.error("Unknown command type sent for validation");
			return 7;
		}

		}

		return 0;
	}

	/**
	 * Returns the first three characters of the last reply for error messages, or the text "null"
	 * when the reply is shorter.
	 */
	private String getStatusCode() {

		int statusCodeStartIndex = 0;
		int statusCodeEndIndex = 3;
		// Beging reading only status codes from three digits and ignore "-" sign.

		String statusCode = "null";

		try {
			if (replyString.length() >= 3) {
				statusCode = replyString.substring(statusCodeStartIndex, statusCodeEndIndex);
			}

		} catch (Exception e) {
			LOG.error("Reply String: " + replyString);
		}

		return statusCode;

	}

	/**
	 * Writes headers, the attachment part and the trailer in that order; any exception becomes 4
	 * (I/O) or 5 (other) instead of propagating.
	 */
	private int sendASUPMessage() {
		int returnCode;
		try {
			sendMIMEMultiPartHeader();
			sendFile();
			sendMIMETrailer();
			returnCode = 0;
		} catch (IOException ioException) {
			LOG.error("Error occurred sending SMTP message", ioException);
			returnCode = 4;
		} catch (Exception exception) {
			LOG.error("Error occurred sending SMTP message", exception);
			returnCode = 5;
		}

		return returnCode;
	}

	private void sendMIMEMultiPartHeader() throws IOException {

		String subjectKey = RESOURCE.getString(ASUP_SMTP_SUBJECT_KEY);

		String generatedOnKey = RESOURCE.getString(ASUP_SMTP_GENERATED_ON_KEY);

		// Header order is From, To, optional Reply-To, Date, Subject, fixed mailer and MIME
		// headers, then every x-header property; a blank line ends the header block.
		sendMessage("From: " + smtpFromAddressString);
		sendMessage("To: " + getToAddressString());
		// Reply-To is skipped when the configured value is null or empty.
		if (smtpReplyToAddressString != null && !smtpReplyToAddressString.isEmpty()) {
			sendMessage("Reply-To: " + smtpReplyToAddressString);
		}
		// Date and Subject look up properties whose names come from the bundle keys GENERATED_ON
		// and SUBJECT; a missing property yields "<unknown>".
		sendMessage("Date: " + getHeader(generatedOnKey));
		sendMessage("Subject: " + getHeader(subjectKey));
		sendMessage("X-Mailer: Ontap");
		sendMessage("MIME-Version: 1.0");
		sendMessage(CONTENT_TYPE_MULTIPART);

		if (asupXHeaderProperties != null) {
			// Properties iteration order is unspecified, so x-headers may come in any order; the
			// properties used for Date and Subject are also written here under their own names.
			Iterator<Object> iterator = asupXHeaderProperties.keySet().iterator();
			while (iterator.hasNext()) {
				String xHeaderName = (String) iterator.next();
				String header = xHeaderName + ": " + asupXHeaderProperties.getProperty(xHeaderName);
				sendMessage(header);
			}
		}

		sendNewLineCharacter();
	}

	private String getHeader(String headerName) {

		String headerValue = DEFAULT_HEADER_VALUE;

		if (asupXHeaderProperties != null)
			headerValue = asupXHeaderProperties.getProperty(headerName, DEFAULT_HEADER_VALUE);
		else
			LOG.error("asupXHeaderProperties is missing.");

		return headerValue;
	}

	/**
	 * Joins recipients with commas and no spaces, e.g. [a, b] gives "a,b".
	 */
	private String getToAddressString() {

		StringBuffer toEmailaddressBuffer = new StringBuffer();
		Iterator<String> iterator = smtpEmailAddressList.iterator();
		while (iterator.hasNext()) {
			toEmailaddressBuffer.append(iterator.next());
			if (iterator.hasNext())
				toEmailaddressBuffer.append(",");
		}

		return toEmailaddressBuffer.toString();
	}

	/*************************************************************
	 * Method: sendFile()
	 * 
	 * @return none. Description: Sends the ASUP support bundle as a base64 encoded MIME attachment. On failure this
	 *         will throw IOException.
	 ************************************************************/
	private void sendFile() throws IOException {

		// The attachment name is fixed and does not depend on the bundle file's own name.
		Object[] argument = { SMTP_ASUP_FILE_NAME };

		// With the blank line that ends the headers, this leaves an empty preamble before the
		// first delimiter; the part headers then end with their own blank line before the body.
		sendNewLineCharacter();
		sendMessage(MIME_MULTIPART_START);
		sendMessage(CONTENT_TYPE_APPLICATION);
		sendMessage(MessageFormat.format("Content-Disposition: attachment; filename=\"{0}\"", argument));
		sendMessage("Content-transfer-encoding: base64");
		sendNewLineCharacter();
		// Base64 text is written straight to the socket writer without a flush here; the
		// sendNewLineCharacter that starts sendMIMETrailer flushes it.
		Base64MIMEEncoder.encode(this.asupSupportBundle, getSMTPSocketWriter());

	}

	private void sendMIMETrailer() throws IOException {

		sendNewLineCharacter();
		sendMessage(MIME_MULTIPART_END);
		// A line holding only a dot ends the SMTP DATA section, after which the server sends the
		// reply checked by dispatchAutoSupportBundle.
		sendMessage(".");
	}

	@Override
	public void dispatchAutoSupportBundle() throws AsupDispatchException {

		int returnCode = beginSMTPSession();

		if (returnCode != 0) {
			LOG.error("Failed to begin smtp session: {}", returnCode);
			throw new AsupDispatchException(RESOURCE.getString("AUTO_SUPPORT_BUNDLE_DELIVERY_FAILED"),
					AutoSupportDispatchStatus.sessionFailed);
		}
		returnCode = sendASUPMessage();

		if (returnCode != 0) {
			LOG.error("Failed to send smtp message: {}", returnCode);
			closeSMTPServerConnection();
			throw new AsupDispatchException(RESOURCE.getString("AUTO_SUPPORT_BUNDLE_DELIVERY_FAILED"),
					AutoSupportDispatchStatus.sendMessageFailed);
		}

		// the reply to the end of the message data is validated like the MAIL FROM handshake (250)
		returnCode = isSMTPMessageSent(1);

		if (returnCode != 0) {
			LOG.error("Failed to send message handshake: {}", returnCode);
			closeSMTPServerConnection();
			throw new AsupDispatchException(RESOURCE.getString("AUTO_SUPPORT_BUNDLE_DELIVERY_FAILED"),
					AutoSupportDispatchStatus.sendHandshakeFailed);
		}

		LOG.info("AutoSupport message delivery completed successfully: {}", returnCode);
		// Success sends QUIT and closes; the QUIT result does not affect the outcome.
		endSMTPSession();

	}

	@Override
	public @Nonnull String getDispatchAddress() {
		return getSmtpUploadAddress();
	}
}

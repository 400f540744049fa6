/*
 * Writes a storage device's wrapped lock key to an XML file that carries its own internal DTD, and
 * reads such a file back into a WrappedLockKey. One constructor sets up an instance for writing
 * with a known key, the other for reading. Writing builds a DOM tree in the 2.0 layout: array
 * identity, a timestamp, one plain ID/key pair and two redundant copies that each carry CRC32
 * checksums. It then streams a hand-written header followed by the serialized tree into the file.
 * Reading is lazy: the first getter call parses and validates the file, walks it into the field
 * lists, and for 2.0 files keeps the first ID and key copies whose checksums match. isFileRead
 * stops later calls from parsing again.
 */
package com.ni.eseries.aa.devicemgt;

import com.ni.eseries.aa.devicemgt.model.exceptions.ExceptionTypes;
import com.ni.eseries.aa.devicemgt.model.exceptions.SanModelException;

import devmgr.api.symbol.WrappedLockKey;
import devmgr.api.symbolutils.ByteUtils;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.Checksum;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/*******************************************************************************
 * FDELockKey class handles creating and parsing of lock key file.
 * 
 * This class is used to generate a lock key file over a given device.
 * 
 ******************************************************************************/
public class FDELockKey {

	// member variables
	private final StorageDevice device;
	/**
	 * Key that generateLockKeyFile writes; once a read succeeds, parseLockKeyXML replaces it with
	 * the key built from the file, or leaves it as it was when the file yields no ID and key text.
	 */
	private WrappedLockKey wrappedLockKey;
	/**
	 * Target of every write and source of every read; FileOutputStream truncates it, so each
	 * generation replaces earlier contents.
	 */
	private File lockKeyFile;
	/**
	 * This field and the next two are filled only by traverseNode during a read; they stay null
	 * when the matching element is missing or empty.
	 */
	private String storageArrayUserLabel;
	private String storageArrayId;
	private String timeStamp;

	/**
	 * Version text from LockKey_Version; traverseNode compares it against later elements, so it
	 * must already be set when LockKeyID or EncryptedWrappedLockKey is reached, which the DTD's
	 * element order guarantees for valid files.
	 */
	private String lockKeyVersion;
	/**
	 * Set only after parse and key extraction both succeed, so a failed read leaves it false and
	 * the next getter call reads the file again.
	 */
	private boolean isFileRead;
	/**
	 * These four lists are filled in document order, one entry per matching element; index i in a
	 * CRC list is expected to belong to index i in the matching value list.
	 */
	private List<String> lockKeyIDList = new ArrayList<String>();
	private List<String> encryptedLockKeyIDList = new ArrayList<String>();
	private List<String> crcLockKeyIDList = new ArrayList<String>();
	private List<String> crcEncryptedLockKeyIDList = new ArrayList<String>();
	private Logger debugLog = LoggerFactory.getLogger(FDELockKey.class);

	//
	// constants
	//
	private final static String UTF8_ENCODING = "UTF-8";
	/**
	 * Platform line separator, used only after the two hand-written header lines.
	 */
	private final static String NEWLINE_SEPARATOR = System.getProperty("line.separator");
	/**
	 * Must stay equal to the two WrappedLockKeyV2 children the DTD requires; otherwise files
	 * written here fail the validating read.
	 */
	private static final int NUMBER_OF_REDUNDANT_LOCKKEYID_PAIRS = 2;

	private static final String XML_DECLARATION = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
	private static final String DOCTYPE_DECLARATION = "<!DOCTYPE SecurityLockKey [{0}]>";
	/**
	 * Internal DTD written into every generated file and enforced on read through
	 * setValidating(true).
	 */
	private static final String INTERNAL_DTD_DECLARATION_VERSION_2;

	static {
	// The text is passed through MessageFormat in generateLockKeyFile, so it must contain no
	// apostrophes or curly braces, which MessageFormat would treat as syntax.
	StringBuilder xmlTagsDTDBuilder = new StringBuilder();
		xmlTagsDTDBuilder.append("<!ELEMENT SecurityLockKey (LockKey_Version, StorageArrayID, " +
				"StorageArrayUserLabel, TimeStamp, WrappedLockKey, " +
				"WrappedLockKeyV2List)>")
				.append("<!ELEMENT WrappedLockKey (LockKeyID, EncryptedWrappedLockKey)>")
				.append("<!ELEMENT WrappedLockKeyV2List (WrappedLockKeyV2, WrappedLockKeyV2)>")
				.append("<!ELEMENT WrappedLockKeyV2 (LockKeyIDV2, CRC_LockKeyID, EncryptedWrappedLockKeyV2," +
						" CRC_EncryptedWrappedLockKey)>")
				.append("<!ELEMENT LockKey_Version (#PCDATA)>")
				.append("<!ELEMENT StorageArrayID (#PCDATA)>")
				.append("<!ELEMENT StorageArrayUserLabel (#PCDATA)>")
				.append("<!ELEMENT TimeStamp (#PCDATA)>")
				.append("<!ELEMENT LockKeyID (#PCDATA)>")
				.append("<!ELEMENT EncryptedWrappedLockKey (#PCDATA)>")
				.append("<!ELEMENT LockKeyIDV2 (#PCDATA)>")
				.append("<!ELEMENT EncryptedWrappedLockKeyV2 (#PCDATA)>")
				.append("<!ELEMENT CRC_LockKeyID (#PCDATA)>")
				.append("<!ELEMENT CRC_EncryptedWrappedLockKey (#PCDATA)>");
		// Holds only the bracket contents; the DOCTYPE wrapper comes from DOCTYPE_DECLARATION when
		// the file is written.
		INTERNAL_DTD_DECLARATION_VERSION_2 = xmlTagsDTDBuilder.toString();
	}

	//
	// Constants for all XML tag
	//
	private final static String XML_SECURITY_LOCK_KEY_TAG = "SecurityLockKey";
	private final static String XML_LOCK_KEY_VERSION_TAG = "LockKey_Version";
	private final static String XML_SAID_TAG = "StorageArrayID";
	private final static String XML_SAUSERLABEL_TAG = "StorageArrayUserLabel";
	private final static String XML_TIMESTAMP_TAG = "TimeStamp";
	private final static String XML_WRAPPED_LOCK_KEY_TAG = "WrappedLockKey";
	private final static String XML_LOCK_KEY_ID_TAG = "LockKeyID";
	private final static String XML_ENCRYPTED_WRAPPED_LOCK_KEY_TAG = "EncryptedWrappedLockKey";
	private final static String XML_WRAPPED_LOCK_KEY_V2_TAG = "WrappedLockKeyV2";
	private final static String XML_LOCK_KEY_ID_V2_TAG = "LockKeyIDV2";
	private final static String XML_ENCRYPTED_WRAPPED_LOCK_KEY_V2_TAG = "EncryptedWrappedLockKeyV2";
	private final static String XML_WRAPPED_LOCK_KEY_LIST_TAG = "WrappedLockKeyV2List";
	private final static String XML_CRC_LOCK_KEY_ID_TAG = "CRC_LockKeyID";
	private final static String XML_CRC_ENCRYPTED_WRAPPED_LOCK_KEY_TAG = "CRC_EncryptedWrappedLockKey";

	//
	// Constants for all XML tag value
	//
	private final static String XML_LOCK_KEY_FILE_SECOND_VERSION_VALUE = "2.0";
	/**
	 * Marks the older layout, which only the read path handles; writes always use the 2.0 value.
	 */
	private final static String XML_LOCK_KEY_VERSION_VALUE = "1.0";

	/***************************************************************************
	 * This is the constructor used to read lockkey of a device from lockkey file 1. lockKeyfile - the lock key file
	 * from which information should be read 2. device - the device from which this lock key file was generated.
	 * 
	 **************************************************************************/
	public FDELockKey(StorageDevice device, File lockKeyFile) {
		// Reading instance: wrappedLockKey stays null until a getter triggers readFromLockKeyFile.
		this.lockKeyFile = lockKeyFile;
		this.device = device;
	}

	/***************************************************************************
	 * This constructor is used for setting lockkey of a device to lock key file
	 * 
	 * 1. lockKeyFile - the lock key file to which information should be written 2. wrappedLockKey - the lock key
	 * which needs to be written to the lock key file 3. device - the device from which lock key is retrieved.
	 * 
	 **************************************************************************/
	public FDELockKey(StorageDevice device, File lockKeyFile, WrappedLockKey wrappedLockKey) {
		this.lockKeyFile = lockKeyFile;
		this.device = device;
		// Writing instance: the key given here is what generateLockKeyFile and getLockKeyFile
		// serialize.
		this.wrappedLockKey = wrappedLockKey;
	}

	/***************************************************************************
	 * This method generates the lockkey file to write
	 * the lockkey information to lockkey file
	 **************************************************************************/
	private void generateLockKeyFile(WrappedLockKey wrappedlockkey) throws SanModelException {

		String storageArrayId = null;
		String storageArrayUserLabel = null;
		DocumentBuilder builder = null;
		StreamResult streamResult = null;
		OutputStreamWriter outputStreamWriter = null;
		OutputStreamWriter defOutputStreamWriter = null;
		DateFormat dateTimeFormat = null;

		// Creating a new instance of a DOM to build a DOM tree.
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// A parser configuration failure is logged and reported as unreadableSecurityLockFile, the
		// same type used for all other read and write failures here.
		try {
			builder = factory.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			debugLog.info("An exception has occurred generating the fde lock key: " + e.getMessage());
			throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.unreadableSecurityLockFile, null);
		}

		Document doc = builder.newDocument();
		TransformerFactory transFactory = TransformerFactory.newInstance();

		// Creating elements of a DOM tree to write into the lockkey XML file
		Element root = doc.createElement(XML_SECURITY_LOCK_KEY_TAG);

		// Creating lockKeyVersion element
		Element lockKeyVersion = doc.createElement(XML_LOCK_KEY_VERSION_TAG);
		// Files are always tagged 2.0, so readers take the checksum-verified path in
		// parseLockKeyXML.
		lockKeyVersion.appendChild(doc.createTextNode(XML_LOCK_KEY_FILE_SECOND_VERSION_VALUE));

		root.appendChild(lockKeyVersion);

		// With no device the two identity elements are written empty; traverseNode skips elements
		// without children, so a later read leaves storageArrayId and storageArrayUserLabel null.
		if (null != device) {

			// Creating SAID element
			Element saID = doc.createElement(XML_SAID_TAG);
			storageArrayId = device.getWWN();
			saID.appendChild(doc.createTextNode(storageArrayId));
			root.appendChild(saID);

			// Creating SA User Label element
			Element saUserLabel = doc.createElement(XML_SAUSERLABEL_TAG);
			storageArrayUserLabel = device.getMetaData().getArrayName();
			saUserLabel.appendChild(doc.createTextNode(storageArrayUserLabel));
			root.appendChild(saUserLabel);
		} else {

			// Creating SAID element
			Element saID = doc.createElement(XML_SAID_TAG);
			root.appendChild(saID);

			// Creating SA User Label element
			Element saUserLabel = doc.createElement(XML_SAUSERLABEL_TAG);
			root.appendChild(saUserLabel);
		}

		// SHORT date with LONG time in the default locale; the result is stored and read back only
		// as opaque text, so its format varies with the JVM locale.
		dateTimeFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.LONG);

		// Creating TimeStamp element
		Element timeStamp = doc.createElement(XML_TIMESTAMP_TAG);
		String lockKeyTimeStamp = dateTimeFormat.format(new Date());
		timeStamp.appendChild(doc.createTextNode(lockKeyTimeStamp));
		root.appendChild(timeStamp);

		// Creating WrappedLockKey element
		Element wrapLockKey = doc.createElement(XML_WRAPPED_LOCK_KEY_TAG);

		// Creating LockKeyID element and appending it to a parent element WrappedLockKey
		Element lockKeyId = doc.createElement(XML_LOCK_KEY_ID_TAG);
		// The plain pair repeats the values of the V2 copies; 2.0 readers ignore it because
		// traverseNode collects LockKeyID only for version 1.0.
		lockKeyId.appendChild(doc.createTextNode(ByteUtils.hexStringToCharString(wrappedlockkey.getLockKeyID())));

		// Creating EncryptedWrappedLockKey element and appending it to a parent element WrappedLockKey
		Element encryptedWrappedLockKey = doc.createElement(XML_ENCRYPTED_WRAPPED_LOCK_KEY_TAG);
		encryptedWrappedLockKey.appendChild(doc.createTextNode(wrappedlockkey.getWrappedLockKey()));

		wrapLockKey.appendChild(lockKeyId);
		wrapLockKey.appendChild(encryptedWrappedLockKey);
		root.appendChild(wrapLockKey);

		Element wrapLockKeyList = doc.createElement(XML_WRAPPED_LOCK_KEY_LIST_TAG);

		// Writes identical redundant copies so that a read still succeeds when one copy's value or
		// checksum is damaged.
		for (int i = 0; i < NUMBER_OF_REDUNDANT_LOCKKEYID_PAIRS; i++) {

			// Creating WrappedLockKeyV2
			Element wrapLockKeyV2 = doc.createElement(XML_WRAPPED_LOCK_KEY_V2_TAG);

			// Creating LockKeyIDV2 element and appending it to a parent element WrappedLockKeyV2
			Element lockKeyIdV2 = doc.createElement(XML_LOCK_KEY_ID_V2_TAG);
			lockKeyIdV2.appendChild(doc.createTextNode(ByteUtils.hexStringToCharString(wrappedlockkey.getLockKeyID())));

			// Creating CRC_LockKeyID element and appending it to a parent element WrappedLockKeyV2
			Element crc_LockKeyId = doc.createElement(XML_CRC_LOCK_KEY_ID_TAG);
			// The checksum is taken over the raw ID bytes from the hex form, while the element
			// text holds the character form; the read path turns that text back into the same
			// bytes through ISO-8859-1.
			crc_LockKeyId.appendChild(doc.createTextNode(getCalculatedCRC(ByteUtils.hexStringToByteArray(wrappedlockkey.getLockKeyID()))));

			// Creating EncryptedWrappedLockKeyV2 element and appending it to a parent element WrappedLockKeyV2
			Element encryptedWrappedLockKeyV2 = doc.createElement(XML_ENCRYPTED_WRAPPED_LOCK_KEY_V2_TAG);
			encryptedWrappedLockKeyV2.appendChild(doc.createTextNode(wrappedlockkey.getWrappedLockKey()));

			// Creating CRC_EncryptedWrappedLockKey element and appending it to a parent element WrappedLockKeyV2
			Element crc_EncryptedWrappedLockKey = doc.createElement(XML_CRC_ENCRYPTED_WRAPPED_LOCK_KEY_TAG);
			// The encrypted key is stored as hex text and checksummed over its decoded bytes; the
			// read side decodes the same way before comparing.
			crc_EncryptedWrappedLockKey.appendChild(doc.createTextNode(getCalculatedCRC(ByteUtils.hexStringToByteArray(wrappedlockkey.getWrappedLockKey()))));

			wrapLockKeyV2.appendChild(lockKeyIdV2);
			wrapLockKeyV2.appendChild(crc_LockKeyId);
			wrapLockKeyV2.appendChild(encryptedWrappedLockKeyV2);
			wrapLockKeyV2.appendChild(crc_EncryptedWrappedLockKey);

			wrapLockKeyList.appendChild(wrapLockKeyV2);
		}

		// Appending the WrappedLockKeyV2List element to the root element
		root.appendChild(wrapLockKeyList);

		// Appending the parent element root to the document doc
		doc.appendChild(root);

		try {
			// creating new instace of tranformer
			Transformer trans = transFactory.newTransformer();

			// Making the transformer indent the xml generated
			trans.setOutputProperty(OutputKeys.INDENT, "yes");

			// The XML declaration is written by hand together with the DOCTYPE
			trans.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");

			// The header lines go straight to the writer before transform, so they appear above
			// the serialized root element.
			outputStreamWriter = new OutputStreamWriter(new FileOutputStream(lockKeyFile), "UTF8");

			outputStreamWriter.append(XML_DECLARATION + NEWLINE_SEPARATOR);
			// Substitutes the DTD into the {0} placeholder, giving a single-line DOCTYPE with the
			// internal subset.
			outputStreamWriter.append(MessageFormat.format(DOCTYPE_DECLARATION, INTERNAL_DTD_DECLARATION_VERSION_2) + NEWLINE_SEPARATOR);
			streamResult = new StreamResult(outputStreamWriter);
			trans.transform(new DOMSource(doc), streamResult);

		} catch (Exception e) {
			debugLog.info("An exception has occurred generating the fde lock key: " + e.getMessage());
			throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.unreadableSecurityLockFile, e);
		} finally {
			try {

				// Flushing and closing happen even when the transform fails, so a partially
				// written file is still released; a close failure becomes
				// unreadableSecurityLockFile.
				if (null != outputStreamWriter) {
					outputStreamWriter.flush();
					outputStreamWriter.close();
				}

				if (null != defOutputStreamWriter) {
					defOutputStreamWriter.flush();
					defOutputStreamWriter.close();
				}

			} catch (IOException ioException) {
				debugLog.info("IOException from the file " + lockKeyFile.getName());
				throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.unreadableSecurityLockFile, null);
			}
		}

	}

	/***************************************************************************
	 * This method reads from the lockkey xml file using org.w3c.dom package
	 * 
	 **************************************************************************/
	private void readFromLockKeyFile() throws SanModelException {

		Document doc;
		Node root;
		DocumentBuilder builder = null;
		// Validation against the file's internal DTD makes the parser reject files with missing,
		// extra or misordered elements, and lets element-content whitespace be dropped.
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setIgnoringElementContentWhitespace(true);
		factory.setValidating(true);
		try {
			// Only the internal DTD is needed; external entities are never resolved
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);

			builder = factory.newDocumentBuilder();
			// Each handler callback throws, so even a warning aborts the parse;
			// readFromLockKeyFile then reports it as unreadableSecurityLockFile.
			builder.setErrorHandler(new ErrorHandler() {

				@Override
				public void warning(SAXParseException e) throws SAXException {
					debugLog.info("Warning reported after while reading from the file at line " + e.getLineNumber() + "."
							+ e.getMessage());
					throw new SAXException();
				}

				@Override
				public void error(SAXParseException e) throws SAXException {
					debugLog.info("Error reported after while reading from the file at line " + e.getLineNumber() + "."
							+ e.getMessage());
					throw new SAXException();

				}

				@Override
				public void fatalError(SAXParseException e) throws SAXException {
					debugLog.info("Fatal error reported after while reading from the file at line "
							+ e.getLineNumber() + "." + e.getMessage());
					throw new SAXException();
				}
			});
		} catch (ParserConfigurationException e) {
			debugLog.info("Exception reported after while reading from the file. " + e.getMessage());
			throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.unreadableSecurityLockFile, null);
		}

		try {

			// Parse, traversal and key extraction share one catch, so an invalidSecurityLockKey
			// from the checksum check also reaches callers as unreadableSecurityLockFile.
			doc = builder.parse(lockKeyFile);
			root = doc.getDocumentElement();
			parseLockKeyXML(root);
			isFileRead = true;
			debugLog.info("The lockkey has been successfully read");

		} catch (Exception e) {
			debugLog.info("Exception occurred while reading from the file " + e.getMessage());
			throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.unreadableSecurityLockFile, null);
		}
	}

	/***************************************************************************
	 * This method is traverse lockkey xml file child by child
	 * 
	 **************************************************************************/
	private void traverseNode(Node child) {

		// Recursive walk: container elements recurse into their children, leaf elements copy their
		// first text child into a field or list, and non-element nodes or empty elements are
		// skipped.
		if (child.getNodeType() == Node.ELEMENT_NODE && (null != child.getFirstChild())) {
			if (child.getNodeName().equals(XML_SECURITY_LOCK_KEY_TAG)
					|| child.getNodeName().equals(XML_WRAPPED_LOCK_KEY_TAG)
					|| child.getNodeName().equals(XML_WRAPPED_LOCK_KEY_LIST_TAG)
					|| child.getNodeName().equals(XML_WRAPPED_LOCK_KEY_V2_TAG)) {

				NodeList subChilds = child.getChildNodes();


				int maxNumOfLoops;

				maxNumOfLoops = subChilds.getLength();

				for (int i = 0; i < maxNumOfLoops; i++) {

					traverseNode(subChilds.item(i));

				}

			} else if (child.getNodeName().equals(XML_LOCK_KEY_VERSION_TAG)) {
				  lockKeyVersion = child.getFirstChild().getNodeValue();
			} else if (child.getNodeName().equals(XML_SAID_TAG)) {
				storageArrayId = child.getFirstChild().getNodeValue();
			} else if (child.getNodeName().equals(XML_SAUSERLABEL_TAG)) {
				storageArrayUserLabel = child.getFirstChild().getNodeValue();
			} else if (child.getNodeName().equals(XML_TIMESTAMP_TAG)) {
				timeStamp = child.getFirstChild().getNodeValue();
			} else if (child.getNodeName().equals(XML_LOCK_KEY_ID_TAG)) {
				// In a 2.0 file the plain LockKeyID is skipped, so lockKeyIDList holds only the V2
				// copies and stays aligned with crcLockKeyIDList.
				if(lockKeyVersion.equals(XML_LOCK_KEY_VERSION_VALUE))
					lockKeyIDList.add(child.getFirstChild().getNodeValue());
			} else if (child.getNodeName().equals(XML_ENCRYPTED_WRAPPED_LOCK_KEY_TAG)) {
				if(lockKeyVersion.equals(XML_LOCK_KEY_VERSION_VALUE))
					encryptedLockKeyIDList.add(child.getFirstChild().getNodeValue());
			} else if (child.getNodeName().equals(XML_LOCK_KEY_ID_V2_TAG)) {
					lockKeyIDList.add(child.getFirstChild().getNodeValue());
			} else if (child.getNodeName().equals(XML_ENCRYPTED_WRAPPED_LOCK_KEY_V2_TAG)) {
					encryptedLockKeyIDList.add(child.getFirstChild().getNodeValue());
			} else if (child.getNodeName().equals(XML_CRC_LOCK_KEY_ID_TAG)) {
					crcLockKeyIDList.add(child.getFirstChild().getNodeValue());
			} else if (child.getNodeName().equals(XML_CRC_ENCRYPTED_WRAPPED_LOCK_KEY_TAG)) {
					crcEncryptedLockKeyIDList.add(child.getFirstChild().getNodeValue());
			}
		}
	}

	/***************************************************************************
	 * Retrieve the storage array id.
	 **************************************************************************/
	private String getSAID() throws IOException, SanModelException {
		// This getter and the other getters below share the lazy-read pattern: the first call
		// parses the file and later calls return the cached fields.
		if (!isFileRead) {
			readFromLockKeyFile();
		}
		return storageArrayId;
	}

	/***************************************************************************
	 * Retrieve the storage array user label.
	 **************************************************************************/
	private String getSAUserLabel() throws IOException, SanModelException {
		if (!isFileRead) {
			readFromLockKeyFile();
		}
		return storageArrayUserLabel;
	}

	/***************************************************************************
	 * Retrieve the time stamp.
	 **************************************************************************/
	private String getTimeStamp() throws SanModelException {
		if (!isFileRead) {
			readFromLockKeyFile();
		}
		return timeStamp;
	}

	/***************************************************************************
	 * Retrieve the WrappedLockKey object which is stored in current object
	 * 
	 **************************************************************************/
	public WrappedLockKey getWrappedLockKey() throws IOException, SanModelException {
		// On either kind of instance, the first call parses lockKeyFile, which may replace the key
		// passed to the constructor.
		if (!isFileRead) {
			readFromLockKeyFile();
		}
		return this.wrappedLockKey;
	}

	/***************************************************************************
	 * Generate the lockKeyFile and retrieve it.
	 **************************************************************************/
	public File getLockKeyFile() throws SanModelException {
		// Regenerates the file on every call, with a fresh timestamp each time, before returning
		// it.
		generateLockKeyFile(this.wrappedLockKey);
		return this.lockKeyFile;

	}

	/***************************************************************************
	 * Method to write the wrappedLockKey to the lock key file
	 **************************************************************************/

	public void generateLockKeyFile() throws SanModelException {
		generateLockKeyFile(this.wrappedLockKey);
	}

	/***************************************************************************
	 * Method to parse the XML further
	 **************************************************************************/
	private void parseLockKeyXML(Node root) throws SanModelException {

		// After traversal, a 1.0 file takes its first ID and key unchecked, a 2.0 file goes
		// through checksum selection, and any other version leaves wrappedLockKey unchanged.
		traverseNode(root);

		if (!lockKeyIDList.isEmpty() && !encryptedLockKeyIDList.isEmpty()) {
			if(lockKeyVersion.equals("1.0")){
				this.wrappedLockKey = new WrappedLockKey();
				this.wrappedLockKey.setLockKeyID(lockKeyIDList.get(0));
				this.wrappedLockKey.setWrappedLockKey(encryptedLockKeyIDList.get(0));
			}
			if(lockKeyVersion.equals(XML_LOCK_KEY_FILE_SECOND_VERSION_VALUE)) {
				this.wrappedLockKey = getCrcCheckedWrappedLockKey(lockKeyIDList, encryptedLockKeyIDList,crcLockKeyIDList,crcEncryptedLockKeyIDList);
			}
		}

	}

	/**
	 * Scans the ID copies for the first whose CRC text matches, then does the same scan on the key
	 * copies separately, so the chosen ID and key may come from different V2 blocks. For example,
	 * if the first block's ID checksum is damaged but its key checksum is fine, the result pairs
	 * the second block's ID with the first block's key. If no copy of either matches,
	 * invalidSecurityLockKey is thrown. The ID is returned in the character form read from the
	 * file.
	 */
	@SuppressFBWarnings(value = "DLS_DEAD_LOCAL_STORE", justification = "03/17/16:FalsePositive:devuser")
	private WrappedLockKey getCrcCheckedWrappedLockKey(final List<String> lockKeyID, final List<String> encryptedLockKey,
															final List<String> crc_Lockkeyid, final List<String> crc_encryptedLockkey) throws SanModelException {
		String lockkeyID = null;
		String encryptedlockkey = null;
		WrappedLockKey wrappedLockKey = null;
		boolean crcCheckResult = false;
		for(int index = 0; index < lockKeyID.size(); index ++) {
			final String lockkey = lockKeyID.get(index);
			byte[] lockKeyBytes = new byte[0];
			try {
				lockKeyBytes = lockkey.getBytes("ISO-8859-1");
			} catch (UnsupportedEncodingException e) {
				throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.unreadableSecurityLockFile, e);
			}
			// The ID checksum is taken over the one-byte-per-character values of the LockKeyIDV2
			// text, the same raw ID bytes used when writing. The get(index) call assumes crc_Lockkeyid has at least as many
			// entries as lockKeyID, one per WrappedLockKeyV2 in document order.
			if(crc_Lockkeyid.get(index).equalsIgnoreCase(getCalculatedCRC(lockKeyBytes))) {
				lockkeyID = lockkey;
				crcCheckResult = true;
				break;
			}
		}
		if(!crcCheckResult) {
			throw  SanModelException.mkAndThrowDevlibException(ExceptionTypes.invalidSecurityLockKey,null);
		}
		// Reset so the second scan reports only its own outcome.
		crcCheckResult = false;
		for(int index = 0; index < encryptedLockKey.size(); index ++) {
			final String encryptedlock = encryptedLockKey.get(index);
			if(crc_encryptedLockkey.get(index).equalsIgnoreCase(getCalculatedCRC(ByteUtils.hexStringToByteArray(encryptedlock)))) {
				encryptedlockkey = encryptedlock;
				crcCheckResult = true;
				break;
			}
		}
		if(!crcCheckResult) {
			throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.invalidSecurityLockKey,null);
		}
		wrappedLockKey = new WrappedLockKey();
		wrappedLockKey.setLockKeyID(lockkeyID);
		wrappedLockKey.setWrappedLockKey(encryptedlockkey);

		return wrappedLockKey;
	}

	private static byte[] getUTF8EncodedBytes(String string) throws UnsupportedEncodingException 	{
		return string.getBytes(UTF8_ENCODING);
		    }


	/**
	 * Returns the unsigned 32-bit CRC32 as decimal text, not hex; for the ASCII bytes of
	 * "123456789" this gives "3421780262". The ignore-case comparison on read makes no difference
	 * for digit strings.
	 */
	private String getCalculatedCRC(byte[] key) {
		final Checksum checksum = new CRC32();
		checksum.update(key, 0, key.length);
		return String.valueOf(checksum.getValue());
	}
}

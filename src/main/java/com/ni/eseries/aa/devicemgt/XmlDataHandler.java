/*
 * Persists storage-array records, folders and metadata tags to an XML data file and reads them
 * back, and does the same for the auto-support (asup) configuration in a separate XML file.
 * Reading goes from a file or stream through loadDocumentFromStream into a DOM, then
 * readArrayData, readFolderData and readTagData add entries into three id-keyed maps held by the
 * instance, which callers also reach and replace through getters and setters. Writing goes the
 * other way: mkXmlDocument builds a DOM from those maps and saveData serialises it to a temp file
 * before copying it over the target. The asup side keeps no state on the instance: it parses into
 * AutoSupportConfigResponse or the older AsupResponse, and builds its document from a request
 * merged over the current configuration. Most public methods are synchronized on the instance, so
 * one load or save runs at a time.
 */
package com.ni.eseries.aa.devicemgt;

import com.ni.eseries.aa.devicemgt.asup.ASUPScheduler;
import com.ni.eseries.aa.devicemgt.model.ArrayMetaData;
import com.ni.eseries.aa.devicemgt.model.Folder;
import com.ni.eseries.aa.devicemgt.model.MetadataTag;
import com.ni.eseries.aa.devicemgt.model.Rule;
import com.ni.eseries.aa.devicemgt.model.Weekday;
import com.ni.eseries.aa.devicemgt.model.asup.AutoSupportDeliveryType;
import com.ni.eseries.aa.devicemgt.model.asup.AutoSupportHttpDeliveryType;
import com.ni.eseries.aa.devicemgt.model.asup.AutoSupportScheduleType;
import com.ni.eseries.aa.devicemgt.model.exceptions.ExceptionTypes;
import com.ni.eseries.aa.devicemgt.model.exceptions.SanModelException;
import com.ni.eseries.aa.restapi.beans.AsupResponse;
import com.ni.eseries.aa.restapi.beans.asup.AutoSupportConfigRequest;
import com.ni.eseries.aa.restapi.beans.asup.AutoSupportConfigResponse;
import com.ni.eseries.aa.restapi.beans.asup.AutoSupportSmtpConfiguration;
import com.ni.eseries.aa.restapi.beans.folders.RuleType;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Instances carry the loaded array, folder and tag maps plus the last file timestamp; the asup
 * methods work only on their arguments and on the files they are given.
 */
public class XmlDataHandler {

    /**
     * Folder id given as the parent of folders whose XML lacks a parentfolderid attribute; a
     * folder element that carries this id itself is not stored when read.
     */
    public static final String ROOT_FOLDER_MAGIC_ID = "__root__";
    /**
     * A folder read with this id is always marked reserved, whatever its reserved attribute says.
     */
    public static final String ALL_PERSPECTIVE_FOLDER_MAGIC_ID = "aaaaaaaa-bbbb-cccc-dddd-eeeeeeeebbfd";
    private static final Logger LOG = LoggerFactory.getLogger(XmlDataHandler.class);
    
    /**
     * Prefix and suffix passed to File.createTempFile for the staging file that is written before
     * an asup configuration is copied into place.
     */
    private static final String TEMP_ASUP_FILE = "tmpasup";
    private static final String TEMP_ASUP_FILE_EXT = "xml";
    /**
     * Separates the tokens of a stored schedule pattern; counting from zero, the readers take
     * token 2 as days of the month, token 3 as months and token 4 as weekdays.
     */
    private static final String PATTERN_TOKENS_DELIMITER = " ";
    /**
     * Separates the values inside one schedule pattern token, for example "1,3,5" gives 1, 3 and
     * 5.
     */
    private static final String WEEKDAYS_DELIMITER = ",";

    /**
     * Element and attribute names of the array data file; the reader and the writer share them, so
     * renaming one changes both the files written and the files that can still be read.
     */
    private static final String DOC_SECTN_ARRAYS = "arrays";
    private static final String ELEMENT_ARRAY = "array";
    private static final String ELEMENT_ARRAY_ATTR_ID = "id";
    private static final String ELEMENT_ATTR_TIMESTAMP = "timestamp" ;
    private static final String ELEMENT_ARRAY_INBAND = "inband";
    private static final String ELEMENT_ENCRYPTION_ATTR = "encrypted";
    private static final String ELEMENT_ARRAY_PASSWORD = "password";
    private static final String ELEMENT_ARRAY_USERID = "userid";
    private static final String ELEMENT_ARRAY_ARRAYNAME = "arrayname";
    private static final String ELEMENT_ARRAY_ARRAYWWN = "arraywwn";
    private static final String ELEMENT_ARRAY_URL = "url";
    private static final String ELEMENT_ARRAY_TRACE = "trace";
    
    private static final String DOC_SECTN_TAGS = "tags";
    private static final String ELEMENT_TAGS_TAGKEY = "tagkey";
	private static final String ELEMENT_TAGS_ID = "id";
    private static final String ELEMENT_TAGS_TAGVALUE = "tagvalue";
    private static final String TAG_ATTR_USERASSIGNABLE =  "userassignable";
    private static final String TAG_ATTR_DELETABLE = "deletable";
    
    private static final String ELEMENT_FOLDER = "folder";
    private static final String ELEMENT_FOLDER_ATTR_PARENTFOLDERID = "parentfolderid";
    private static final String ELEMENT_FOLDER_ATTR_RESERVED = "reserved";
    private static final String ELEMENT_FOLDER_ATTR_ID = "id";
    private static final String ELEMENT_FOLDERS = "folders";
    private static final String ELEMENT_METADATA = "metadata";
    private static final String ELEMENT_METADATA_ATTR_KEY = "key";
    private static final String ELEMENT_METADATA_ATTR_VALUE = "value";

    /**
     * Root element name of the asup configuration file; readers look it up by tag name and
     * builders create it as the document element.
     */
    private static final String DOC_SECTION_ASUP = "asupdata";

    private static final String ELEMENT_SEQUENCE_NUMBER = "seqnumber";

    private static final String DOC_SECTN_ASUP_SCHEDULE = "schedule";
    private static final String ELEMENT_ATTR_SCHEDULE_TYPE = "type";
    private static final String ELEMENT_ATTR_ASUP_ENABLED = "enabled";
    
    private static final String ELEMENT_SCHEDULE_PATTERN = "schedulepattern";

    private static final String DOC_SECTION_ASUP_DELIVERY =  "delivery";
    private static final String ELEMENT_ATTR_DELIVERY_TYPE = "type";
    private static final String ELEMENT_DELIVERY_AUTH_REQ = "authreq";
    private static final String ELEMENT_DELIVERY_AUTH_USER = "authuser";
    private static final String ELEMENT_DELIVERY_AUTH_PASSWORD = "authpassword";

    private static final String DOC_SECTION_ASUP_DELIVERY_HTTP = "http";
    private static final String ELEMENT_ATTR_DELIVERY_HTTP_TYPE = "type";
    private static final String ELEMENT_DELIVERY_HTTP_PROXY_ADDR = "proxyaddr";
    private static final String ELEMENT_DELIVERY_HTTP_PROXY_SCRIPT = "proxyscript";

    private static final String DOC_SECTION_ASUP_DELIVERY_SMTP = "smtp";
    private static final String ELEMENT_DELIVERY_SMTP_SERVER = "mailserver";
    private static final String ELEMENT_DELIVERY_SMTP_SENDER = "sender";
    private static final String ELEMENT_DELIVERY_SMTP_REPLY = "replyto";

    /**
     * Delivery type value meaning none chosen; when the delivery type equals it no delivery
     * section is attached, and the same zero also suppresses the http type attribute.
     */
    private static final int AUTO_SUPPORT_DELIVERY_TYPE_NOT_SET = 0;

    /**
     * Array records keyed by array id; reads add to this map rather than clearing it, so an id
     * seen again replaces the earlier record and ids absent from the file stay.
     */
    private Map<String, ArrayMetaData> arrayData = new HashMap<>();
    /**
     * Folders keyed by folder id, filled by readFolderData and written by makeFolderInfoDoc; like
     * the array map it is added to, not cleared, on each read.
     */
    private Map<String, Folder> folderData = new HashMap<>();
    /**
     * Metadata tags keyed by tag id; a tag read without a usable id is stored under a fresh random
     * UUID.
     */
    private Map<String, MetadataTag> tagData = new HashMap<>();
    /**
     * Value of the timestamp attribute on the root element of the last array data file read; it
     * keeps its previous value, initially 0, when that attribute is absent.
     */
    private long lastReadFileTimeStamp;

    /**
     * A missing file is only logged, leaving all maps and the timestamp as they were; parse and
     * read failures propagate to the caller after the stream is closed.
     */
    public synchronized void loadDataFromFile(File file) throws Exception {
        InputStream in = null;
        try {
            if (file.exists()) {
                in = new FileInputStream(file);
            }
            else{
                LOG.warn("The requested file ({}), does not exist!", file.getName());
                in = null;
            }
            if (in != null) {
                loadDataFromStream(in);
            }
        }
        finally {
            if (in != null) {
                in.close();
            }
        }
    }

    /**
     * Replaces the map reference itself, so later loads add into the caller's map and saves write
     * from it.
     */
    public synchronized void setArrayData(Map<String, ArrayMetaData> arrayData) {
        this.arrayData = arrayData;
    }

    /**
     * The whole stream is parsed before any map is touched, so a malformed document throws a
     * SanModelException and leaves the data unchanged.
     */
    public synchronized void loadDataFromStream(InputStream in) throws Exception {
        Document doc = loadDocumentFromStream(in);
        loadData(doc);
    }

    /**
     * Arrays are read first, and that step also sets lastReadFileTimeStamp; a failure part way
     * through leaves the maps holding whatever was added before it.
     */
    private void loadData(Document doc) throws Exception {
        LOG.info("Loading data from XML file");
        readArrayData(doc);
        readFolderData(doc);
        readTagData(doc);
    }

    /**
     * Returns the live map, not a copy, so changes made by the caller are written by the next
     * save.
     */
    public synchronized Map<String, ArrayMetaData> getArrayData() {
        return arrayData;
    }

    /**
     * Fails with errorReadingData if the file is null or cannot be opened; a failure while closing
     * the stream is only logged and the parsed response is still returned.
     */
    public synchronized AutoSupportConfigResponse getAutoSupportConfiguration(@Nonnull File asupConfigFile)
            throws SanModelException {

        if (asupConfigFile == null) {
            throw SanModelException.mkDevlibException(ExceptionTypes.errorReadingData);
        }

        // The default response is replaced only when parsing completes; getAutoSupportData throws
        // SanModelException on bad XML, and that passes straight out of this method.
        AutoSupportConfigResponse response = new AutoSupportConfigResponse();
        try (final InputStream inputStream = new FileInputStream(asupConfigFile)) {
            response = getAutoSupportData(inputStream);
        } catch (FileNotFoundException e) {
            throw SanModelException.mkDevlibException(ExceptionTypes.errorReadingData, e);
        } catch (IOException e) {
            LOG.warn("Unable to close file: {}", asupConfigFile.getName(), e);
        }
        return response;
    }

    @Deprecated
    public synchronized AsupResponse getAsupData(File file) {
        // Older reader: a missing or unopenable file yields a fresh empty AsupResponse instead of
        // an error, and parse errors are swallowed by getAsupData(InputStream).
        AsupResponse retAsupData = new AsupResponse();
        InputStream in = null;
        try {
                if (file.exists()) {
                    in = new FileInputStream(file);
                    LOG.info("Loading input stream from {}.", file.getName());
                }
                else {
                    in = null;
                    LOG.warn("Configuration input stream is null!");
                }
                if (in != null) {
                    retAsupData = getAsupData(in);
                }
            }
        catch (FileNotFoundException fex) {
            LOG.info("Unable to locate file {}.", file.getName(), fex);
        }
        finally {
            if (in != null) {
                // Close failures are logged and ignored so that the result already read is still
                // returned.
                try {
                    in.close();
                } catch (Exception e) {
                    LOG.info("Closing the asup data file ({}) failed!", file.getName(), e);
                }
            }
        }
        return retAsupData;
    }

    /**
     * Parses the stream and maps it onto the newer response type; nothing is cached on the
     * instance.
     */
    private synchronized AutoSupportConfigResponse getAutoSupportData(@Nonnull InputStream inputStream)
            throws SanModelException {

        Document document = loadDocumentFromStream(inputStream);
        AutoSupportConfigResponse response = readAutoSupportConfigData(document);
        return response;
    }

    /**
     * Any exception from parsing or reading, including number format errors in the file, is logged
     * and the fresh default response is returned, never a partly filled one, because the result is
     * assigned only after readAsupData returns.
     */
    public synchronized AsupResponse getAsupData(InputStream in) {
        AsupResponse retAsupData = new AsupResponse();
        try {
            Document doc = loadDocumentFromStream(in);
            retAsupData = readAsupData(doc);
        } catch (Exception ex) {
            LOG.info("Loading Asup Data failed!", ex);
        }
        return retAsupData;
    }

    /**
     * Returns the live folder map; edits by callers reach the next save.
     */
    public Map<String, Folder> getFolderData() {
        return this.folderData;
    }

    /**
     * Returns the live tag map; edits by callers reach the next save.
     */
    public Map<String, MetadataTag> getTagData() {
		return tagData;
	}

    /**
     * Replaces the map reference, so later loads add into the given map.
     */
    public void setTagData(Map<String, MetadataTag> tagData) {
		this.tagData = tagData;
	}

	/**
	 * Zero until a data file whose root element has a timestamp attribute has been read.
	 */
	public long getLastReadFileTimeStamp() {
        return lastReadFileTimeStamp;
    }

    /**
     * Builds one ArrayMetaData per array element under the first arrays element and stores it in
     * arrayData by id. Known child elements fill fields; metadata elements and any other named
     * child become tag lists keyed by name, and records without an id attribute are dropped.
     */
    private synchronized void readArrayData(Document doc) throws Exception {

        // get the time stamp
        Node top = doc.getDocumentElement();
        // The file-level timestamp sits on the document root; a non-numeric value throws
        // NumberFormatException and ends the load before any array is read.
        Node timetsmpAttr = top.getAttributes().getNamedItem(ELEMENT_ATTR_TIMESTAMP);
        if (timetsmpAttr != null) {
            String tsValue = timetsmpAttr.getNodeValue();
            this.lastReadFileTimeStamp = Long.parseLong(tsValue);
        }

        // get all arrays root element
        NodeList rootElem = doc.getElementsByTagName(DOC_SECTN_ARRAYS);
        // Only the first arrays element in document order is read; any others are ignored.
        Node root = rootElem.item(0);

        // for each array
        if (root != null) {

            NodeList arrayElements = root.getChildNodes();

            for (int i = 0; i < arrayElements.getLength(); i++) {

                Node elem = arrayElements.item(i);
                String elemName = elem.getNodeName();
                // Whitespace text nodes between array elements also appear as children and are
                // skipped by this name check.
                if (ELEMENT_ARRAY.equals(elemName)) {

                    boolean duplicateFound = false;

                    // Create the array metadata to populate
                    ArrayMetaData info = new ArrayMetaData();

                    // Create array to store the tags
                    Map<String, List<String>> arrayTags = new HashMap<>();

                    Node idAttr = elem.getAttributes().getNamedItem(ELEMENT_ARRAY_ATTR_ID);

                    // get the array id
                    if (idAttr != null) {
                        String id = idAttr.getNodeValue();
                        info.setId(id);
                    }

                    // get array timestamp
                    Node tsAttr = elem.getAttributes().getNamedItem(ELEMENT_ATTR_TIMESTAMP);
                    // Arrays without a timestamp attribute get 0; a non-numeric one throws and
                    // stops the load.
                    long ts;
                    if (tsAttr != null) {
                        String x = tsAttr.getNodeValue();
                        ts = Long.parseLong(x);
                    }
                    else {
                        ts = 0;
                    }
                    info.setTimestamp(ts);

                    // for the array, find all child elements 
                    NodeList childNodes = elem.getChildNodes();
                    for (int j = 0; j < childNodes.getLength(); j++) {

                        Node child = childNodes.item(j);
                        String value = null;
                        // The value is taken from the first child node only; an element with no
                        // content has none, so value stays null.
                        Node textElem = child.getChildNodes().item(0);

                        if (textElem != null) {
                            value = textElem.getTextContent();
                        }

                        String nodeName = child.getNodeName();

                        if (ELEMENT_ARRAY_URL.equals(nodeName)) {
                            // url may repeat; each occurrence is added to the array's url list in
                            // document order.
                            info.addUrl(value);
                        }
                        else if (ELEMENT_ARRAY_ARRAYWWN.equals(nodeName)) {
                            info.setArrayWwn(value);
                        }
                        else if (ELEMENT_ARRAY_ARRAYNAME.equals(nodeName)) {
                            info.setArrayName(value);
                        }
                        else if (ELEMENT_ARRAY_USERID.equals(nodeName)) {
                            info.setUserId(value);
                        }
                        else if (ELEMENT_ARRAY_PASSWORD.equals(nodeName)) {
                            // special case: passwords are stored encrypted in the XML file.
                            Node encNode = child.getAttributes().getNamedItem(ELEMENT_ENCRYPTION_ATTR);
                            String encVersion = null;
                            if (encNode != null) {
                                encVersion = encNode.getNodeValue();
                            }
                            String x = value;
                            // The encrypted attribute selects the VolumeUtils routine: "1" and "2"
                            // each use their own, and a missing or other value stores the text
                            // unchanged. Writing always uses version 2, so a version 1 entry is
                            // written back in version 2 form on the next save.
                            if ("1".equals(encVersion)) {
                                x = VolumeUtils.getInstance().volumeOutVersion1(x);
                            }
                            else if ("2".equals(encVersion)) {
                                x = VolumeUtils.getInstance().volumeOutVersion2(x);
                            }
                            info.setPasswd(x);
                        }
                        else if (ELEMENT_ARRAY_TRACE.equals(nodeName)) {
                            // Boolean.parseBoolean gives true only for "true" ignoring case, and
                            // false for anything else including null.
                            info.setTraceEnabled(Boolean.parseBoolean(value));
                        }
                        else if (ELEMENT_ARRAY_INBAND.equals(nodeName)) {
                            // An inband element counts only when it has both ipaddr and arraywwn
                            // attributes; it sets the wwn from its attribute and adds the address
                            // as a url. The writer never emits inband, so after a save the address
                            // comes back as a url element.
                            Node inIpNode = child.getAttributes().getNamedItem("ipaddr");
                            Node arrayWwnNode = child.getAttributes().getNamedItem("arraywwn");
                            if (inIpNode != null && arrayWwnNode != null) {
                                String inbandIp = inIpNode.getNodeValue();
                                String arrayWwn = arrayWwnNode.getNodeValue();
                                info.setArrayWwn(arrayWwn);
                                info.addUrl(inbandIp);
                            }
                        }
                        else if (ELEMENT_METADATA.equals(nodeName)) {
                            Node keyNode = child.getAttributes().getNamedItem(ELEMENT_METADATA_ATTR_KEY);
                            Node valueNode = child.getAttributes().getNamedItem(ELEMENT_METADATA_ATTR_VALUE);
                            if (keyNode != null && valueNode != null) {
                                String myKey = keyNode.getNodeValue();
                                String myValue = valueNode.getNodeValue();

                                // Repeated metadata elements with the same key collect into one
                                // list in document order with duplicates kept; for example two
                                // entries key="site" with values a and b give site mapped to [a,
                                // b].
                                List<String> values = arrayTags.get(myKey);
                                if (values == null) {
                                    values = new ArrayList<>();
                                    arrayTags.put(myKey, values);
                                }
                                values.add(myValue);
                            }
                        }
                        else if (!"#text".equals(nodeName)) {
                            String myKey = nodeName;
                            String myValue = value;

                            if (myKey != null && myValue != null) {
                                List<String> values = arrayTags.get(myKey);
                                if (values == null) {
                                    values = new ArrayList<>();
                                    arrayTags.put(myKey, values);
                                }
                                values.add(myValue);
                            }
                        }
                    } //for j

                    // Arrays without an id attribute are dropped; a repeated id replaces the
                    // record stored earlier, from this file or a previous load.
                    if (info.getId() != null) {
                    	info.setMetaTags(arrayTags);
                    	arrayData.put(info.getId(), info);
                    }
                } //if array element
            } // for i
        } // if root
    }

    /**
     * Builds a fresh DOM with a data root holding arrays, folders and tags sections from the
     * current maps; an empty map produces no section at all. One currentTimeMillis value is
     * stamped on the root and on each array, folder and tag element.
     */
    public synchronized Document mkXmlDocument() throws Exception {

        LOG.info("Making the XML document");

        // Initialize the document to read
        DocumentBuilder builder;
        builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
        Document doc = builder.newDocument();

        // create the topmost <data> element for the data
        Element root = doc.createElement("data");

        // create the timestamp
        long timestamp = System.currentTimeMillis();
        Attr tsAttrb = doc.createAttribute(ELEMENT_ATTR_TIMESTAMP);
        tsAttrb.setTextContent("" + timestamp);
        root.getAttributes().setNamedItemNS(tsAttrb);

        // The root is attached before the sections are filled; each section builder appends its
        // element under it.
        doc.appendChild(root);
        makeArrayInfoDoc(timestamp, arrayData.values(), doc, root);
        makeFolderInfoDoc(timestamp, folderData, doc, root);
        makeTagInfoDoc(timestamp, tagData, doc, root);
        return doc;
    }

    /**
     * Sets the timestamp and enabled attributes on the root and makes it the document element; a
     * DOM document accepts only one element child, so this runs once per new document.
     */
    private void buildBaseAutoSupportDocument(@Nonnull Document document, @Nonnull Element rootElement,
            boolean isAsupEnabled) {
        // Add a timestamp
        Attr timestampAttribute = document.createAttribute(ELEMENT_ATTR_TIMESTAMP);
        timestampAttribute.setTextContent(Long.toString(System.currentTimeMillis()));
        rootElement.getAttributes().setNamedItemNS(timestampAttribute);

        // Add enabled flag
        Attr asupEnabledAttribute = document.createAttribute(ELEMENT_ATTR_ASUP_ENABLED);
        asupEnabledAttribute.setTextContent(Boolean.toString(isAsupEnabled));
        rootElement.getAttributes().setNamedItemNS(asupEnabledAttribute);

        document.appendChild(rootElement);
    }

    /**
     * Merges the request over the current configuration: each value the request leaves null is
     * taken from currentConfig. For example, a request with only enabled set to false keeps the
     * stored schedule type and delivery type and writes enabled="false". The schedule string is
     * written as given, and the sequence number comes from the argument, else from currentConfig.
     */
    public synchronized Document buildAutoSupportXmlDocument(@Nonnull AutoSupportConfigRequest request,
            @Nonnull AutoSupportConfigResponse currentConfig, @Nonnull String schedule,
            @Nullable Long sequenceNumber) throws Exception {

        // Initialize the document to write
        DocumentBuilder documentBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
        Document document = documentBuilder.newDocument();

        // Create the topmost <asupdata> element for the data
        Element rootElement = document.createElement(DOC_SECTION_ASUP);
        boolean isAutoSupportEnabled;

        // Populate new values for the document base
        if (request != null) {
            // A null request is tolerated here; every value then comes from currentConfig.
            isAutoSupportEnabled = request.isAutoSupportEnabled() != null ? request.isAutoSupportEnabled()
                    : currentConfig.isAutoSupportEnabled();
        } else {
            isAutoSupportEnabled = currentConfig.isAutoSupportEnabled();
        }
        buildBaseAutoSupportDocument(document, rootElement, isAutoSupportEnabled);

        // Add the sequence number
        Long newSequenceNumber = (sequenceNumber != null) ? sequenceNumber : currentConfig.getSequenceNumber();
        appendElement(document, rootElement, String.valueOf(newSequenceNumber), ELEMENT_SEQUENCE_NUMBER);

        // Add the schedule data
        AutoSupportScheduleType scheduleType;

        if (request != null) {
            scheduleType = request.getScheduleType() != null ? request.getScheduleType()
                    : currentConfig.getScheduleType();
        } else {
            scheduleType = currentConfig.getScheduleType();
        }
        // The schedule section is skipped when the merged type or the schedule string is null.
        addAutoSupportScheduleData(document, rootElement, scheduleType, schedule);

        // Add the delivery data
        addAutoSupportDeliveryData(document, rootElement, request, currentConfig);

        return document;
    }

    /**
     * @deprecated Handled in {@link #buildAutoSupportXmlDocument(AutoSupportConfigRequest, 
     * AutoSupportConfigResponse, String, Long)}.
     */
    @Deprecated
    public synchronized Document mkAsupXmlDocument(AsupResponse asupInfo) throws Exception {

        // Same layout as buildAutoSupportXmlDocument, but every value, including auth user,
        // password and proxy settings, comes from the single AsupResponse, and the schedule string
        // is built by ASUPScheduler from it.
        LOG.info("Making the ASUP XML document");

        // Initialize the document to write
        DocumentBuilder builder;
        builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
        Document document = builder.newDocument();

        // Create the topmost <asupdata> element for the data
        Element rootElement = document.createElement(DOC_SECTION_ASUP);

        // Populate the document base
        buildBaseAutoSupportDocument(document, rootElement, asupInfo.isEnabled());

        // Add the sequence number
        appendElement(document, rootElement, String.valueOf(asupInfo.getSequence()), ELEMENT_SEQUENCE_NUMBER);

        // Add the schedule data
        addAsupScheduleData(asupInfo, document, rootElement);

        // Add the delivery data
        addAsupDeliveryData(asupInfo, document, rootElement);
        
        return document;
    }

    /**
     * Builds and serialises the document into a temp file first, then copies it over the target;
     * if building or writing fails the target is not touched. Any failure, including temp file
     * creation, is passed to mkAndThrowDevlibException with errorSavingData.
     */
    public synchronized void saveAutoSupportConfiguration(@Nonnull File asupConfigFile, 
            @Nullable  AutoSupportConfigRequest request, @Nonnull AutoSupportConfigResponse currentConfig,
            @Nonnull  String schedule, @Nullable Long sequenceNumber) throws SanModelException {
        try {
            File tempFile = File.createTempFile(TEMP_ASUP_FILE, TEMP_ASUP_FILE_EXT);
            try (FileOutputStream outputStream = new FileOutputStream(tempFile)) {
                Document document = buildAutoSupportXmlDocument(request, currentConfig, schedule, sequenceNumber);
                writeDocToFile(document, outputStream);
                // REPLACE_EXISTING lets the copy overwrite an existing configuration file; without
                // it Files.copy fails when the target exists.
                Files.copy(tempFile.toPath(), asupConfigFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
                // The temp file is deleted only after a successful copy; a failed delete is
                // logged, not raised.
                boolean result = tempFile.delete();
                if (!result) {
                    LOG.warn("Failed to delete file {}", tempFile.getName());
                }
            }
        } catch (Exception e) {
            SanModelException.mkAndThrowDevlibException(ExceptionTypes.errorSavingData, e);
        }
    }

    /**
     * @deprecated Use {@link #saveAutoSupportConfiguration(File, AutoSupportConfigRequest, AutoSupportConfigResponse, 
     * String, Long)} instead.
     */
    @Deprecated
    public synchronized void saveAsupData(File file, AsupResponse asupData) throws SanModelException {

        // Same temp-file-then-copy sequence as saveAutoSupportConfiguration, using FileUtil for
        // the copy; errors after the temp file exists are logged before being reported as
        // errorSavingData.
        try {

            File tempFile = File.createTempFile(TEMP_ASUP_FILE, TEMP_ASUP_FILE_EXT);

            try (FileOutputStream tmpout = new FileOutputStream(tempFile)) {
                Document doc = mkAsupXmlDocument(asupData);
                writeDocToFile(doc, tmpout);

                FileUtil.get().copyFile(tempFile, file);
                boolean result = tempFile.delete();

                if (!result) {
                    LOG.warn("Failed to delete file {}", tempFile.getName());
                }
            }
            catch (Exception e) {
                LOG.warn("Error occurred while saving data.", e);
                SanModelException.mkAndThrowDevlibException(ExceptionTypes.errorSavingData, e);
            }
        }
        catch (IOException e) {
            SanModelException.mkAndThrowDevlibException(ExceptionTypes.errorSavingData, e);
        }
    }

    /**
     * Writes mkXmlDocument output to a temp file, closes it, then copies it over the target with
     * FileUtil; the target is touched only once the whole document has been written.
     */
    public synchronized void saveData(File file) throws SanModelException {

        OutputStream tmpout = null;
        try {

            File tempFile = File.createTempFile("arrdata", "xml");

            try {
                tmpout = new FileOutputStream(tempFile);
                Document doc = mkXmlDocument();
                writeDocToFile(doc, tmpout);
                // The stream is closed before the copy so the copied temp file holds the full
                // serialised document.
                tmpout.close();
                FileUtil.get().copyFile(tempFile, file);
                boolean result = tempFile.delete();

                if (!result) {
                    LOG.warn("Failed to delete file {}", tempFile.getName());
                }
                
            }
            catch (Exception e) {
                LOG.warn("Error occurred while saving data.", e);
                SanModelException.mkAndThrowDevlibException(ExceptionTypes.errorSavingData, e);
            }
            finally {
                if (tmpout != null) {
                    tmpout.close();
                }
            }
        }
        catch (IOException e) {
            SanModelException.mkAndThrowDevlibException(ExceptionTypes.errorSavingData, e);
        }
    }

    /**
     * Serialises with an identity Transformer and indented output; the stream is flushed but left
     * open, so closing it stays with the caller.
     */
    private static void writeDocToFile(Document doc, OutputStream out) throws Exception {
        Source source = new DOMSource(doc);
        Transformer xformer = TransformerFactory.newInstance().newTransformer();
        xformer.setOutputProperty(OutputKeys.INDENT, "yes");
        Result result = new StreamResult(out);
        xformer.transform(source, result);
        out.flush();
    }

    /**
     * Writes a tags section with one tagkey element per non-null tag, carrying the map key as id
     * plus key, deletable, userassignable and timestamp, and one tagvalue per value. readTagData
     * reads id, key, both flags and the values back; the timestamp is written but not read.
     */
    private static Document makeTagInfoDoc(long timestamp, Map<String, MetadataTag> tags, Document doc,
            Element dataRoot) throws Exception {

        if (!tags.isEmpty()) {
            Element root = doc.createElement(DOC_SECTN_TAGS);
            dataRoot.appendChild(root);

            Iterator<Map.Entry<String, MetadataTag>> itr = tags.entrySet().iterator();
            Map.Entry<String, MetadataTag> entry;
            String key;
            MetadataTag md;
            while (itr.hasNext()) {
                entry = itr.next();
                key = entry.getKey();
                md = entry.getValue();
                // Null tag entries are skipped rather than written as empty elements.
                if (md == null)
                    continue;
                Element tagkey = doc.createElement(ELEMENT_TAGS_TAGKEY);
                root.appendChild(tagkey);
                tagkey.setAttribute(ELEMENT_TAGS_ID, key);
                tagkey.setAttribute(TAG_ATTR_DELETABLE, String.valueOf(md.isDeletable()));
                tagkey.setAttribute(ELEMENT_METADATA_ATTR_KEY, md.getKey());
                tagkey.setAttribute(TAG_ATTR_USERASSIGNABLE, String.valueOf(md.isUserAssignable()));
                tagkey.setAttribute(ELEMENT_ATTR_TIMESTAMP, String.valueOf(timestamp));
                if (md.getValues() != null) {
                    Iterator<String> itr2 = md.getValues().iterator();
                    while (itr2.hasNext()) {
                        String value = itr2.next();
                        Element tagvalue = doc.createElement(ELEMENT_TAGS_TAGVALUE);
                        tagkey.appendChild(tagvalue);
                        tagvalue.setAttribute(ELEMENT_METADATA_ATTR_VALUE, value);
                    }
                }
            }
        }
        return doc;
    }

    /**
     * Writes one folder element per map entry with id, timestamp, name, reserved and
     * parentfolderid attributes, then arrayref and rule children in list order. The id attribute
     * comes from the map key, not from the Folder object, so on reload the folder's id is that
     * key.
     */
    private static Document makeFolderInfoDoc(long timestamp, Map<String, Folder> fData, Document doc, Element dataRoot)
            throws Exception {

        // first get all folders for saving.
        if (!fData.keySet().isEmpty()) {
            // create a root element for the folders under data root
            Element root = doc.createElement(ELEMENT_FOLDERS);
            dataRoot.appendChild(root);

            // next for each folder
            Iterator<Map.Entry<String, Folder>> itr = fData.entrySet().iterator();
            Map.Entry<String, Folder> entry;
            String folderId;
            Folder info;
            while (itr.hasNext()) {
                entry = itr.next();
                folderId = entry.getKey();
                info = entry.getValue();

                // create the folder element within folders
                Element folderElem = doc.createElement(ELEMENT_FOLDER);
                root.appendChild(folderElem);

                // add the folder id as attribute of folder
                Attr idAttrb = doc.createAttribute(ELEMENT_FOLDER_ATTR_ID);
                idAttrb.setTextContent(folderId);
                folderElem.getAttributes().setNamedItemNS(idAttrb);

                // add the timestamp as attribute of folder
                Attr tsAttrb = doc.createAttribute(ELEMENT_ATTR_TIMESTAMP);
                tsAttrb.setTextContent("" + timestamp);
                folderElem.getAttributes().setNamedItemNS(tsAttrb);
                
                // add the folder name as attribute of folder
                Attr nameAttrb = doc.createAttribute("name");
                nameAttrb.setTextContent(info.getName());
                folderElem.getAttributes().setNamedItemNS(nameAttrb);

                // add the reserved folder flag as attribute of folder
                Attr resAttrb = doc.createAttribute(ELEMENT_FOLDER_ATTR_RESERVED);
                resAttrb.setTextContent(String.valueOf(info.isReserved()));
                folderElem.getAttributes().setNamedItemNS(resAttrb);
                
                //add the parent folder reference
                Attr parentIdAttrb = doc.createAttribute(ELEMENT_FOLDER_ATTR_PARENTFOLDERID);
                parentIdAttrb.setTextContent(info.getParentFolderId());
                folderElem.getAttributes().setNamedItemNS(parentIdAttrb);

                // add the array references
                List<String> arraysList = info.getStorageSystemIds();
                if (arraysList != null) {
                	
                	// Each storage system id becomes an arrayref element with an id attribute;
                	// readFolderData turns them back into storage system ids.
                	String name = "arrayref";
                    for (String arrayref : arraysList) {
                        Element e = appendElement(doc, folderElem, name);
                        Attr attr = doc.createAttribute(ELEMENT_FOLDER_ATTR_ID);
                        attr.setTextContent(arrayref);
                        e.getAttributes().setNamedItemNS(attr);
                    }
                }
                
                // add the rules.
                List<Rule> rulesList = info.getRules();
                if (rulesList != null) {
                    String name = "rule";
                    for (Rule rule : rulesList) {
                        Element e = appendElement(doc, folderElem, name);
                        if (e!=null) {
                            // The rule type is stored by enum name, which readFolderData passes to
                            // RuleType.valueOf, so renaming an enum constant stops older files
                            // from reading.
                            String ruleType = rule.getRuleType().name();
                            String ruleKey = rule.getKey();
                            String ruleValue= rule.getValue();
                            Attr attr = doc.createAttribute("type");
                            attr.setTextContent(ruleType);
                            e.getAttributes().setNamedItemNS(attr);
                            
                            attr = doc.createAttribute("key");
                            attr.setTextContent(ruleKey);
                            e.getAttributes().setNamedItemNS(attr);

                            // a null or "*" rule value is not saved as an XML attribute.
                            if (ruleValue!=null && !ruleValue.equals("*")) {
                                // A rule saved with a "*" value therefore reads back with a null
                                // value.
                                attr = doc.createAttribute("value");
                                attr.setTextContent(ruleValue);
                                e.getAttributes().setNamedItemNS(attr);
                            }
                        }
                    }
                }
            }
        }
        return doc;
    }
    
    /**
     * Writes one array element per record with id and the shared timestamp, then url, arraywwn,
     * arrayname, userid, trace, password and metadata children. Null strings are left out by
     * appendElement, so fields unset in memory are also missing in the file.
     */
    private static Document makeArrayInfoDoc(long timestamp, Collection<ArrayMetaData> devices, Document doc,
            Element dataRoot) throws Exception {

        // first get all arrays for saving.
        if (!devices.isEmpty()) {
            // create a root element for the arrays under data root
            Element root = doc.createElement(DOC_SECTN_ARRAYS);
            dataRoot.appendChild(root);

            // next for each array
            Iterator<ArrayMetaData> itr = devices.iterator();
            ArrayMetaData info;
            while (itr.hasNext()) {
                info = itr.next();

                // create the array root element within arrays
                Element array = doc.createElement(ELEMENT_ARRAY);
                root.appendChild(array);

                // add the array id as attribute of array
                Attr idAttrb = doc.createAttribute(ELEMENT_ARRAY_ATTR_ID);
                idAttrb.setTextContent(info.getId());

                // add the array timestamp as attribute of array
                Attr tsAttrb = doc.createAttribute(ELEMENT_ATTR_TIMESTAMP);
                tsAttrb.setTextContent("" + timestamp);

                array.getAttributes().setNamedItemNS(idAttrb);
                array.getAttributes().setNamedItemNS(tsAttrb);

                // add the array URLs
                for (String url : info.getUrls()) {
                    Element urlElement = doc.createElement(ELEMENT_ARRAY_URL);
                    urlElement.appendChild(doc.createTextNode(url));
                    array.appendChild(urlElement);
                }

                // add the array wwn
                String wwn = info.getArrayWwn();
                if (wwn != null) {
                    appendElement(doc, array, wwn, ELEMENT_ARRAY_ARRAYWWN);
                }

                // add the array name to array
                String arrayName = info.getArrayName();
                if (arrayName != null) {
                    appendElement(doc, array, arrayName, ELEMENT_ARRAY_ARRAYNAME);
                }

                // add user id
                String s = info.getUserId();
                Element e = appendElement(doc, array, s, ELEMENT_ARRAY_USERID);

                // set trace profiling flag
                if (info.isTraceEnabled()) {
                    e = appendElement(doc, array, "true", ELEMENT_ARRAY_TRACE);
                }

                // add array password
                s = info.getPasswd();
                // The password is written through volumeIn2 and tagged with VolumeUtils.version2
                // so that the reader can pick the matching routine.
                if (s != null) {
                    s = VolumeUtils.getInstance().volumeIn2(s);
                    e = appendElement(doc, array, s, ELEMENT_ARRAY_PASSWORD);
                    if (e != null) {
                        e.getAttributes().setNamedItemNS(addAttribute(doc, ELEMENT_ENCRYPTION_ATTR,
                                VolumeUtils.version2));
                    }
                }

                // add all the tags into the XML doc
                Set<Map.Entry<String, List<String>>> entries = info.getMetaTags().entrySet();

                // Each value of a tag becomes its own metadata element with key and value
                // attributes; a null value still yields an element, but with no attributes, which
                // readArrayData then ignores.
                for (Map.Entry<String, List<String>> entry : entries) {
                    String key = entry.getKey();
                    for (String value : entry.getValue()) {
                        e = appendElement(doc, array, ELEMENT_METADATA);
                        if (e != null && value != null) {
                            e.getAttributes().setNamedItemNS(addAttribute(doc, ELEMENT_METADATA_ATTR_KEY, key));
                            e.getAttributes().setNamedItemNS(addAttribute(doc, ELEMENT_METADATA_ATTR_VALUE, value));
                        }
                    }
                }
            }
        }
        return doc;
    }

    /**
     * Creates a detached attribute; callers attach it with setNamedItemNS.
     */
    private static Attr addAttribute(Document doc, String key, String value) {
        Attr valueAttrb = doc.createAttribute(key);
        valueAttrb.setTextContent(value);
        return valueAttrb;
    }

    /**
     * Returns null and appends nothing when text is null, so callers check the result before
     * adding attributes; an empty string still produces an element.
     */
    private static Element appendElement(Document doc, Element element, String text, String name) {
        Element e = null;
        if (text != null) {
            e = doc.createElement(name);
            e.appendChild(doc.createTextNode(text));
            element.appendChild(e);
        }
        return e;
    }

    /**
     * Passes an empty string, so an element is always created, holding an empty text node.
     */
    private static Element appendElement(Document doc, Element element, String name) {
        return appendElement(doc, element, "", name);
    }

    /**
     * Returns the named attribute's value, or null when the node has no such attribute.
     */
    private String getAttributeValue(Node node, String attributeValue){
        Node keyNode = node.getAttributes().getNamedItem(attributeValue);
        String tagKey = null;
        if (keyNode != null) {
            tagKey = keyNode.getNodeValue();
        }
        return tagKey;
    }

    /**
     * Any parser or configuration failure becomes a SanModelException with errorReadingData,
     * keeping the original as cause.
     */
    private Document loadDocumentFromStream(InputStream in) throws SanModelException {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // reject DOCTYPE declarations so no external entities are resolved
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            // XInclude processing is turned off as well, so included documents are not pulled in.
            factory.setXIncludeAware(false);
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document document = builder.parse(in);
            return document;
        } catch (Exception e) {
            throw SanModelException.mkDevlibException(ExceptionTypes.errorReadingData, e);
        }
    }

    /**
     * Parses the file only to see that it is well formed; the DOM is discarded and a parse error
     * surfaces as SanModelException.
     */
    private void sanityCheckForArrayDataFile(File file) throws Exception {
        FileInputStream tempFileInputStream = null;
        try {
            tempFileInputStream = new FileInputStream(file);
            loadDocumentFromStream(tempFileInputStream);
        } finally {
            if (tempFileInputStream != null) {
                tempFileInputStream.close();
            }
        }
    }

    /**
     * Reads each tagkey under the first tags element into a MetadataTag keyed by id; elements
     * without a key attribute are skipped, and flags that are missing or not "true" become false.
     */
    private void readTagData(Document doc) throws Exception {
        // Get Tags Element
        NodeList rootElem = doc.getElementsByTagName(DOC_SECTN_TAGS);
        if (rootElem == null) {
            return;
        }
        Node root = rootElem.item(0);
        if (root == null) {
            return;
        }

        // for each tag key...
        NodeList arrayElements = root.getChildNodes();

        for (int i = 0; i < arrayElements.getLength(); i++) {
            Node elem = arrayElements.item(i);
            String elemName = elem.getNodeName();
            if (ELEMENT_TAGS_TAGKEY.equals(elemName)) {

                Node deleteableAttr = elem.getAttributes().getNamedItem(TAG_ATTR_DELETABLE);
                // Boolean.parseBoolean ignores case, so deletable="TRUE" gives true while "yes"
                // gives false.
                boolean deletable = ((deleteableAttr != null) && Boolean.parseBoolean(deleteableAttr.getNodeValue()));

                Node userAssignableAttr = elem.getAttributes().getNamedItem(TAG_ATTR_USERASSIGNABLE);
                boolean userAssignable = ((userAssignableAttr != null) && Boolean.parseBoolean(userAssignableAttr.getNodeValue()));

                Node idAttr = elem.getAttributes().getNamedItem(ELEMENT_TAGS_ID);
                String id;
                if (idAttr == null) {
                    // a missing id does not fail the read; a new id is generated instead.
                    id = UUID.randomUUID().toString();
                } else {
                    id = idAttr.getNodeValue();
                    // An empty id attribute is treated like a missing one; because the UUID is new
                    // on every read, such a tag gets a different id after each load unless the
                    // file is saved in between.
                    if (id == null  ||  id.length() < 1) {
                        id = UUID.randomUUID().toString();
                    }
                }

                Node keyAttr = elem.getAttributes().getNamedItem(ELEMENT_METADATA_ATTR_KEY);
                if (keyAttr != null) {
                    String key = keyAttr.getNodeValue();

                    // get all values
                    MetadataTag md = new MetadataTag();
                    List<String> values = new ArrayList<>();
                    md.setValues(values);
                    md.setDeletable(deletable);
                    md.setUserAssignable(userAssignable);
                    md.setKey(key);
                    md.setId(id);

                    NodeList keyChildren = elem.getChildNodes();
                    for (int j = 0; j < keyChildren.getLength(); j++) {
                        Node childNode = keyChildren.item(j);
                        String childName = childNode.getNodeName();
                        if (ELEMENT_TAGS_TAGVALUE.equals(childName)) {
                            Node valueAttr = childNode.getAttributes().getNamedItem(ELEMENT_METADATA_ATTR_VALUE);
                            if (valueAttr != null) {
                                String tag = valueAttr.getNodeValue();
                                // Duplicate tagvalue values are dropped, keeping the first
                                // occurrence; for example values a, b, a give [a, b].
                                if (!values.contains(tag)) {
                                    values.add(tag);
                                }
                            }
                        }
                    } //for j
                    // A later tagkey with the same id replaces the earlier one.
                    tagData.put(id, md);
                }
            }
        }
    }
    
    /**
     * Reads folder elements under the first folders element into Folder objects, filling defaults
     * for missing attributes, then adds their arrayref and rule children.
     */
    private void readFolderData(Document doc) throws Exception {
        // Get Folders Element
        NodeList rootElem = doc.getElementsByTagName(ELEMENT_FOLDERS);
        if (rootElem == null) {
            return;
        }
        Node root = rootElem.item(0);
        if (root == null) {
            return;
        }

        // for each folder...
        NodeList arrayElements = root.getChildNodes();

        for (int i = 0; i < arrayElements.getLength(); i++) {
            Node elem = arrayElements.item(i);
            String elemName = elem.getNodeName();
            if (ELEMENT_FOLDER.equals(elemName)) {

                // Create the folder info to populate
                String id = null;
                Folder info = new Folder();
                // The id is looked up with the array id constant, which has the same value "id" as
                // the folder one.
                Node idAttr = elem.getAttributes().getNamedItem(ELEMENT_ARRAY_ATTR_ID);

                // get the folder id
                if (idAttr != null){
                    id = idAttr.getNodeValue();
                    info.setFolderId(id);
                }

                Node parentAttr = elem.getAttributes().getNamedItem(ELEMENT_FOLDER_ATTR_PARENTFOLDERID);
                String parentId;
                if (parentAttr != null) {
                    parentId = parentAttr.getNodeValue();
                } else {
                    parentId = ROOT_FOLDER_MAGIC_ID;
                }
                info.setParentFolderId(parentId);

                Node nameAttr = elem.getAttributes().getNamedItem("name");
                String name;
                if (nameAttr != null) {
                    name = nameAttr.getNodeValue();
                } else {
                    name = "";
                }
                info.setName(name);

                Node reservedAttr = elem.getAttributes().getNamedItem(ELEMENT_FOLDER_ATTR_RESERVED);
                String reserved;
                if (reservedAttr != null) {
                    reserved = reservedAttr.getNodeValue();
                } else {
                    reserved = "";
                }
                
                // Reserved is forced true for the all-perspective id; otherwise Boolean.valueOf
                // treats missing or empty text as false, for example reserved="" gives false and
                // "True" gives true.
                if (id != null && id.equals(ALL_PERSPECTIVE_FOLDER_MAGIC_ID) ) {
                    info.setReserved(true);
                } else {
                    info.setReserved(Boolean.valueOf(reserved));
                }

                // for the folder, find all child elements 
                NodeList childNodes = elem.getChildNodes();
                for (int j = 0; j < childNodes.getLength(); j++) {

                    Node child = childNodes.item(j);

                    String nodeName = child.getNodeName();

                    if ("arrayref".equals(nodeName)) {
                        Node idNode = child.getAttributes().getNamedItem("id");
                        String arrayRef = null;
                        if ( idNode != null) {
                            arrayRef = idNode.getNodeValue();
                        }
                        // An arrayref without an id attribute still adds an entry, with a null id.
                        info.addStorageSystemId(arrayRef);
                    }

                    // Missing key or value attributes stay null; the type attribute has to name a
                    // RuleType constant, since RuleType.valueOf throws for any other text and for
                    // null.
                    if ("rule".equals(nodeName)) {
                        String ruleType = null;
                        String ruleKey = null;
                        String ruleValue = null;
                        Node typeNode = child.getAttributes().getNamedItem("type");
                        if (typeNode!=null) {
                            ruleType = typeNode.getNodeValue();
                        }
                        Node keyNode = child.getAttributes().getNamedItem("key");
                        if (keyNode!=null) {
                            ruleKey = keyNode.getNodeValue();
                        }
                        Node valueNode = child.getAttributes().getNamedItem("value");
                        if (valueNode!=null) {
                            ruleValue = valueNode.getNodeValue();
                        }
                        Rule r = new Rule(RuleType.valueOf(ruleType), ruleKey,ruleValue);
                        info.addRule(r);
                    }
                } // for j

                // Folders without an id, and an element carrying the root id, are not stored; a
                // repeated id replaces the earlier folder.
                if (info.getFolderId() != null && !info.getFolderId().equals(ROOT_FOLDER_MAGIC_ID) ) {
                   folderData.put(info.getFolderId(), info);
                }

            } // if folder element
        } // for i
    }

    /**
     * Replaces the map reference, so later reads add into the given map.
     */
    public void setFolderData(Map<String, Folder> folderData) {
        this.folderData = folderData;
    }

    /**
     * Fills the older AsupResponse from the first asupdata element: enabled flag, schedule type
     * and pattern, delivery type with auth, http and smtp settings, and sequence number. Numeric
     * attributes are parsed with Integer.parseInt, so a non-numeric value throws and
     * getAsupData(InputStream) returns a default response.
     */
    private synchronized AsupResponse readAsupData(Document doc) throws Exception {
        AsupResponse asupResponse = new AsupResponse();
        NodeList rootElem = doc.getElementsByTagName(DOC_SECTION_ASUP);
        Node root = rootElem.item(0);

        if (root != null) {
            Node enabledAttr = root.getAttributes().getNamedItem(ELEMENT_ATTR_ASUP_ENABLED);
            if (enabledAttr != null) {
                String enabledString = enabledAttr.getNodeValue();
                asupResponse.setEnabled(Boolean.valueOf(enabledString));
            }

            NodeList nodes = root.getChildNodes();
            for (int i = 0; i < nodes.getLength(); i++) {

                Node elem = nodes.item(i);
                String elemName = elem.getNodeName();
                if (DOC_SECTN_ASUP_SCHEDULE.equals(elemName)) {
                    Node typeAttr = elem.getAttributes().getNamedItem(ELEMENT_ATTR_SCHEDULE_TYPE);
                    if (typeAttr != null) {
                        String x = typeAttr.getNodeValue();
                        asupResponse.setScheduleType(Integer.parseInt(x));
                    }
                    NodeList scheduleNodes = elem.getChildNodes();

                    for (int j = 0; j < scheduleNodes.getLength(); j++) {
                        Node element = scheduleNodes.item(j);
                        String elementNodeName = element.getNodeName();
                        Node textElem = element.getChildNodes().item(0);
                        if (ELEMENT_SCHEDULE_PATTERN.equals(elementNodeName)) {

                            // Split the pattern into its components as defined by the ASUPScheduler
                            String[] patternTokens = textElem.getTextContent().split(PATTERN_TOKENS_DELIMITER);

                            // Extract the days of the month
                            String[] daysOfMonth = patternTokens[2].split(WEEKDAYS_DELIMITER);

                            // For example, if token 2 is "1,15,L", days 1, 15 and 32 are added;
                            // "*" adds none, and each value is trimmed before parsing.
                            for (String day : daysOfMonth) {
                                day = day.trim();
                                if (day.equals("L")) {
                                    asupResponse.addDayOfMonth(32);
                                } else if (!day.equals("*")) {
                                    asupResponse.addDayOfMonth(Integer.parseInt(day));
                                }
                            }
                            
                            // Extract the months
                            String[] months = patternTokens[3].split(WEEKDAYS_DELIMITER);
                            
                            // "*" means no month restriction and adds nothing; for example "3,9"
                            // adds 3 and 9.
                            for (String month : months) {
                                month = month.trim();
                                if (!month.equals("*")) {
                                    asupResponse.addMonth(Integer.parseInt(month));
                                }
                            }
                            
                            // Extract the days of week
                            String[] weeks = patternTokens[4].split(WEEKDAYS_DELIMITER);
                            
                            // Weekday numbers are stored as written; "*" adds none.
                            for (String week : weeks) {
                                week = week.trim();
                                if (!week.equals("*")) {
                                    asupResponse.addWeekday(Integer.parseInt(week));
                                }
                            }
                        } //if pattern
                    } //for j
                }
                else if (DOC_SECTION_ASUP_DELIVERY.equals(elemName)) {
                    Node typeAttr = elem.getAttributes().getNamedItem(ELEMENT_ATTR_DELIVERY_TYPE);

                    if (typeAttr != null) {
                        String x = typeAttr.getNodeValue();
                        asupResponse.setDeliveryType(Integer.parseInt(x));
                    }
                    NodeList deliveryNodes = elem.getChildNodes();
                    for (int j = 0; j < deliveryNodes.getLength(); j++) {

                        Node deliveryChild = deliveryNodes.item(j);
                        String deliveryElemName = deliveryChild.getNodeName();

                        // handle the password special case
                        if (ELEMENT_DELIVERY_AUTH_PASSWORD.equals(deliveryElemName)) {
                            Node enctypeAttr = deliveryChild.getAttributes().getNamedItem(ELEMENT_ENCRYPTION_ATTR);
                            String encVersion = null;
                            String x = deliveryChild.getTextContent();
                            // Decoding happens only for an encrypted attribute of "1" or "2";
                            // otherwise the text is used as read. Here getTextContent takes the
                            // whole element text, not just the first child.
                            if (enctypeAttr != null) {
                                encVersion = enctypeAttr.getNodeValue();
                                enctypeAttr.getNodeValue();
                                if ("1".equals(encVersion)) {
                                    x = VolumeUtils.getInstance().volumeOutVersion1(x);
                                }
                                else if ("2".equals(encVersion)) {
                                    x = VolumeUtils.getInstance().volumeOutVersion2(x);
                                }
                            }
                            asupResponse.setAuthPassword(x);
                        }
                        else if (ELEMENT_DELIVERY_AUTH_REQ.equals(deliveryElemName)) {
                            asupResponse.setAuthRequired(Boolean.parseBoolean(deliveryChild.getTextContent()));
                        }
                        else if (ELEMENT_DELIVERY_AUTH_USER.equals(deliveryElemName)) {
                            asupResponse.setAuthUserName(deliveryChild.getTextContent());
                        }
                        else if (DOC_SECTION_ASUP_DELIVERY_HTTP.equals(deliveryElemName)) {
                            Node httpAttr = deliveryChild.getAttributes().getNamedItem(ELEMENT_ATTR_DELIVERY_HTTP_TYPE);
                            if (httpAttr != null) {
                                String x = httpAttr.getNodeValue();
                                asupResponse.setHttpDeliveryType(Integer.parseInt(x));
                            }
                            NodeList httpelements = deliveryChild.getChildNodes();
                            for (int k = 0; k < httpelements.getLength(); k++) {
                            	Node element = httpelements.item(k);
                            	String value = "";
                                Node textElem = element.getChildNodes().item(0);
                                if (textElem != null) {
                                	value = textElem.getTextContent();
                                }
	                            String elementNodeName = element.getNodeName();
                            	// The proxy address is split at the first colon: "name:8080" gives
                            	// host "name" and port "8080". The text needs a colon, since
                            	// indexOf returns -1 without one and substring(0, -1) throws.
                            	if (ELEMENT_DELIVERY_HTTP_PROXY_ADDR.equals(elementNodeName)) {
	                            	String addr = value.substring(0, value.indexOf(":"));
	                            	String port = value.substring(value.indexOf(":") + 1);
	                            	asupResponse.setProxyHostAddr(addr);
	                            	asupResponse.setProxyHostPort(port);
	                            }
	                            else if (ELEMENT_DELIVERY_HTTP_PROXY_SCRIPT.equals(elementNodeName)) {
	                            	asupResponse.setProxyScript(value);
	                            }
                            }
                        }
                        else  if (DOC_SECTION_ASUP_DELIVERY_SMTP.equals(deliveryElemName)) {
                            NodeList smtpNodes = deliveryChild.getChildNodes();
                            for (int k = 0; k < smtpNodes.getLength(); k++) {
                                Node element = smtpNodes.item(k);
                                // Missing text gives an empty string here, whereas
                                // readAutoSupportConfigData uses null for the same case.
                                String value = "";
                                Node textElem = element.getChildNodes().item(0);
                                if (textElem != null) {
                                	value = textElem.getTextContent();
                                }
	                            String elementNodeName = element.getNodeName();
                            	if (ELEMENT_DELIVERY_SMTP_SERVER.equals(elementNodeName)) {
	                            	asupResponse.setMailServer(value);
	                            }
	                            else if (ELEMENT_DELIVERY_SMTP_SENDER.equals(elementNodeName)) {
	                            	asupResponse.setMailSenderAddr(value);
	                            }
	                            else if (ELEMENT_DELIVERY_SMTP_REPLY.equals(elementNodeName)) {
	                            	asupResponse.setMailReplyAddr(value);
	                            }
                            }
                        }
                    } //for j
                } 
                else if (ELEMENT_SEQUENCE_NUMBER.equals(elemName)) {
                    // getTextContent joins all text under the element and Long.parseLong does not
                    // trim, so whitespace around the number makes the parse throw.
                    String seqValue = elem.getTextContent();
                    if (seqValue != null) {
                        asupResponse.setSequence(Long.parseLong(seqValue));
                    }
                }
            } // for i
        } //if root
        return asupResponse;
    }

    /**
     * Maps the same asupdata layout onto AutoSupportConfigResponse through the enums' fromValue
     * lookups. It reads only the weekday token of the schedule pattern, the http type and smtp
     * fields of delivery, and the sequence number; auth and proxy elements are ignored.
     */
    private synchronized AutoSupportConfigResponse readAutoSupportConfigData(Document document) {
        AutoSupportConfigResponse response = new AutoSupportConfigResponse();
        NodeList rootElement = document.getElementsByTagName(DOC_SECTION_ASUP);
        Node root = rootElement.item(0);

        if (root != null) {
            Node enabledAttr = root.getAttributes().getNamedItem(ELEMENT_ATTR_ASUP_ENABLED);
            if (enabledAttr != null) {
                String enabledString = enabledAttr.getNodeValue();
                response.setAutoSupportEnabled(Boolean.valueOf(enabledString));
            }

            NodeList nodes = root.getChildNodes();
            for (int i = 0; i < nodes.getLength(); i++) {

                Node node = nodes.item(i);
                String nodeName = node.getNodeName();
                if (DOC_SECTN_ASUP_SCHEDULE.equals(nodeName)) {
                    Node typeAttr = node.getAttributes().getNamedItem(ELEMENT_ATTR_SCHEDULE_TYPE);
                    if (typeAttr != null) {
                        String nodeValue = typeAttr.getNodeValue();
                        // fromValue maps the stored integer back to the enum; the writer stores
                        // getValue() of the same enum, so the two have to stay in step.
                        response.setScheduleType(AutoSupportScheduleType.fromValue(Integer.parseInt(nodeValue)));
                    }
                    NodeList scheduleNodes = node.getChildNodes();

                    for (int j = 0; j < scheduleNodes.getLength(); j++) {
                        Node scheduleNode = scheduleNodes.item(j);
                        String scheduleNodeName = scheduleNode.getNodeName();
                        Node schedulePatternNode = scheduleNode.getChildNodes().item(0);
                        if (ELEMENT_SCHEDULE_PATTERN.equals(scheduleNodeName)) {

                            // Split the pattern into its components as defined by the ASUPScheduler
                            String[] patternTokens = schedulePatternNode.getTextContent().split(PATTERN_TOKENS_DELIMITER);
                            
                            // Extract the days of week
                            String[] weekdays = patternTokens[4].split(WEEKDAYS_DELIMITER);
                            // The list is set even when the token is "*", giving an empty list;
                            // for example "1,3" gives the weekdays whose values are 1 and 3.
                            List<Weekday> scheduledDays = new ArrayList<>();

                            for (String weekday : weekdays) {
                                weekday = weekday.trim();
                                if (!weekday.equals("*")) {
                                    scheduledDays.add(Weekday.fromValue(Integer.parseInt(weekday)));
                                }
                            }

                            response.setScheduledDays(scheduledDays);
                        }
                    }
                }
                else if (DOC_SECTION_ASUP_DELIVERY.equals(nodeName)) {
                    Node deliveryTypeAttr = node.getAttributes().getNamedItem(ELEMENT_ATTR_DELIVERY_TYPE);
                    if (deliveryTypeAttr != null) {
                        String deliveryType = deliveryTypeAttr.getNodeValue();
                        response.setDeliveryType(AutoSupportDeliveryType.fromValue(Integer.parseInt(deliveryType)));
                    }

                    NodeList deliveryNodes = node.getChildNodes();
                    for (int j = 0; j < deliveryNodes.getLength(); j++) {

                        Node deliveryChild = deliveryNodes.item(j);
                        String deliveryNodeName = deliveryChild.getNodeName();
                        if (DOC_SECTION_ASUP_DELIVERY_HTTP.equals(deliveryNodeName)) {
                            Node httpAttr = deliveryChild.getAttributes().getNamedItem(ELEMENT_ATTR_DELIVERY_HTTP_TYPE);
                            if (httpAttr != null) {
                                String httpDeliveryType = httpAttr.getNodeValue();
                                response.setHttpDeliveryType(AutoSupportHttpDeliveryType.fromValue(Integer.parseInt(httpDeliveryType)));
                            }
                        }
                        else  if (DOC_SECTION_ASUP_DELIVERY_SMTP.equals(deliveryNodeName)) {
                            NodeList smtpNodes = deliveryChild.getChildNodes();
                            // A new configuration object is made per smtp element; a child without
                            // text sets its field to null.
                            AutoSupportSmtpConfiguration smtpConfiguration = new AutoSupportSmtpConfiguration();
                            for (int k = 0; k < smtpNodes.getLength(); k++) {
                                
                                Node smtpNode = smtpNodes.item(k);
                                Node smtpTextNode = smtpNode.getChildNodes().item(0);
                                String value = (smtpTextNode != null) ? smtpTextNode.getTextContent() : null;
                                String smtpNodeName = smtpNode.getNodeName();
                                if (ELEMENT_DELIVERY_SMTP_SERVER.equals(smtpNodeName)) {
                                    smtpConfiguration.setMailServer(value);
                                }
                                else if (ELEMENT_DELIVERY_SMTP_SENDER.equals(smtpNodeName)) {
                                    smtpConfiguration.setMailSenderAddress(value);
                                }
                                else if (ELEMENT_DELIVERY_SMTP_REPLY.equals(smtpNodeName)) {
                                    smtpConfiguration.setMailReplyAddress(value);
                                }
                            }
                            response.setSmtpConfiguration(smtpConfiguration);
                        }
                    }
                } 
                else if (ELEMENT_SEQUENCE_NUMBER.equals(nodeName)) {
                    String sequenceNumber = node.getTextContent();
                    if (sequenceNumber != null) {
                        response.setSequenceNumber(Long.parseLong(sequenceNumber));
                    }
                }
            }
        } //if root

        return response;
    }

    /**
     * @deprecated Handled in
     * {@link #addAutoSupportScheduleData(Document, Element, AutoSupportScheduleType, String)}
     */
    @Deprecated
    private void addAsupScheduleData(@Nonnull AsupResponse asupInfo, @Nonnull Document document,
            @Nonnull Element dataRoot) {
        // Add the capture scheduling data
        String schedule = ASUPScheduler.getInstance().buildSchedule(asupInfo);
        // The pattern string comes from ASUPScheduler, built from the same response whose schedule
        // type is written beside it.
        addAutoSupportScheduleData(document, dataRoot, asupInfo.getScheduleType(), schedule);
    }

    /**
     * Writes the section only when both type and schedule are present, storing the enum's integer
     * value.
     */
    private void addAutoSupportScheduleData(@Nonnull Document document, @Nonnull Element dataRoot,
            @Nonnull AutoSupportScheduleType scheduleType, @Nonnull String schedule) {
        if (scheduleType != null && schedule != null) {
            addAutoSupportScheduleData(document, dataRoot, scheduleType.getValue(), schedule);
        }
    }

    /**
     * Writes a schedule element with a numeric type attribute and a schedulepattern child holding
     * the schedule string; readers split that string on spaces and commas.
     */
    private void addAutoSupportScheduleData(@Nonnull Document document, @Nonnull Element dataRoot, int scheduleType,
            @Nonnull String schedule) {
        Element root = document.createElement(DOC_SECTN_ASUP_SCHEDULE);
        Attr scheduleTypeAttr = document.createAttribute(ELEMENT_ATTR_SCHEDULE_TYPE);
        scheduleTypeAttr.setTextContent(String.valueOf(scheduleType));
        root.getAttributes().setNamedItemNS(scheduleTypeAttr);
        dataRoot.appendChild(root);
        appendElement(document, root, schedule, ELEMENT_SCHEDULE_PATTERN);
    }

    /**
     * Chooses the delivery type from the request, else the current configuration, else NOT_SET,
     * which leaves the delivery section out. SMTP fields are merged the same way, and
     * currentConfig must carry an SMTP configuration whenever a field is taken from it.
     */
    private void addAutoSupportDeliveryData(@Nonnull Document document, @Nonnull Element dataRoot,
            @Nullable AutoSupportConfigRequest request, @Nonnull AutoSupportConfigResponse currentConfig)
            throws Exception {

        int deliveryType;
        if (request != null) {
            if (request.getDeliveryType() != null) {
                deliveryType = request.getDeliveryType().getValue();
            } else if (currentConfig.getDeliveryType() != null) {
                deliveryType = currentConfig.getDeliveryType().getValue();
            } else {
                deliveryType = AUTO_SUPPORT_DELIVERY_TYPE_NOT_SET;
            }
        } else if (currentConfig.getDeliveryType() != null) {
            deliveryType = currentConfig.getDeliveryType().getValue();
        } else {
            deliveryType = AUTO_SUPPORT_DELIVERY_TYPE_NOT_SET;
        }

        // HTTP delivery is always direct; no proxy configuration is written
        int httpDeliveryType = AutoSupportHttpDeliveryType.direct.getValue();
        String mailServer;
        String mailSenderAddress;
        String mailReplyAddress;

        if (request != null) {
            if (request.getSmtpConfiguration() != null) {
                // Each SMTP field falls back on its own: a request that sets only the mail server
                // keeps the stored sender and reply addresses.
                mailServer = (request.getSmtpConfiguration().getMailServer() != null) 
                        ? request.getSmtpConfiguration().getMailServer() : currentConfig.getSmtpConfiguration().getMailServer();
                mailSenderAddress = (request.getSmtpConfiguration().getMailSenderAddress() != null) 
                        ? request.getSmtpConfiguration().getMailSenderAddress() : currentConfig.getSmtpConfiguration().getMailSenderAddress();
                mailReplyAddress = (request.getSmtpConfiguration().getMailReplyAddress() != null) 
                        ? request.getSmtpConfiguration().getMailReplyAddress(): currentConfig.getSmtpConfiguration().getMailReplyAddress();
            } else {
                mailServer = currentConfig.getSmtpConfiguration().getMailServer();
                mailSenderAddress = currentConfig.getSmtpConfiguration().getMailSenderAddress();
                mailReplyAddress = currentConfig.getSmtpConfiguration().getMailReplyAddress();
            }
        } else {
            mailServer = currentConfig.getSmtpConfiguration().getMailServer();
            mailSenderAddress = currentConfig.getSmtpConfiguration().getMailSenderAddress();
            mailReplyAddress = currentConfig.getSmtpConfiguration().getMailReplyAddress();
        }

        // Username and password are not used, so they're passed as null
        addAutoSupportDeliveryData(document, dataRoot, deliveryType, false, null, null, httpDeliveryType, null, null, null,
                mailServer, mailSenderAddress, mailReplyAddress);
    }

    /**
     * Passes every delivery field of the older response straight through, including auth and proxy
     * settings that the newer path never writes.
     */
    @Deprecated
    private void addAsupDeliveryData(AsupResponse asupInfo, Document document, Element dataRoot) throws Exception {
        // Add the delivery data
        addAutoSupportDeliveryData(document, dataRoot, asupInfo.getDeliveryType(), asupInfo.isAuthRequired(), asupInfo.getAuthUserName(),
                asupInfo.getAuthPassword(), asupInfo.getHttpDeliveryType(), asupInfo.getProxyHostAddr(),
                asupInfo.getProxyHostPort(), asupInfo.getProxyScript(), asupInfo.getMailServer(),
                asupInfo.getMailSenderAddr(), asupInfo.getMailReplyAddr());
    }

    /**
     * Builds the delivery element with authreq, optional authuser and password, an http section
     * and an smtp section. The element is attached to dataRoot only when deliveryType differs from
     * NOT_SET; otherwise the children are still built but stay in a detached element, so nothing
     * of delivery reaches the file.
     */
    private void addAutoSupportDeliveryData(@Nonnull Document document, @Nonnull Element dataRoot, int deliveryType,
            boolean authRequired, @Nullable String username, @Nullable String password, int httpDeliveryType,
            @Nullable String proxyHostAddress, @Nullable String proxyHostPort, @Nullable String proxyScript,
            @Nullable String mailServer, @Nullable String mailSenderAddress, @Nullable String mailReplyAddress)
            throws Exception {

        // Add the delivery data root element
        Element root = document.createElement(DOC_SECTION_ASUP_DELIVERY);
        if (deliveryType != AUTO_SUPPORT_DELIVERY_TYPE_NOT_SET) {
            Attr schedType = document.createAttribute(ELEMENT_ATTR_DELIVERY_TYPE);
            schedType.setTextContent(String.valueOf(deliveryType));
            root.getAttributes().setNamedItemNS(schedType);
            dataRoot.appendChild(root);
        }

        // Add the authentication required flag
        appendElement(document, root, String.valueOf(authRequired), ELEMENT_DELIVERY_AUTH_REQ);

        // Add the authentication username
        if (username != null) {
            appendElement(document, root, username, ELEMENT_DELIVERY_AUTH_USER);
        }

        // Add the encrypted authentication password
        if (password != null) {
            // The password is stored through volumeIn2 and tagged with VolumeUtils.version2,
            // matching the version check on the reading side.
            String authPassword = VolumeUtils.getInstance().volumeIn2(password);
            Element authPasswordElement = appendElement(document, root, authPassword,
                    ELEMENT_DELIVERY_AUTH_PASSWORD);

            if (authPasswordElement != null) {
                authPasswordElement.getAttributes().setNamedItemNS(addAttribute(document, ELEMENT_ENCRYPTION_ATTR,
                        VolumeUtils.version2));
            }
        }

        // Add the HTTP delivery data
        Element httpSection = document.createElement(DOC_SECTION_ASUP_DELIVERY_HTTP);

        // The http type attribute is omitted when the value is 0, the same number used for an
        // unset delivery type.
        if (httpDeliveryType != AUTO_SUPPORT_DELIVERY_TYPE_NOT_SET) {
            Attr httpType = document.createAttribute(ELEMENT_ATTR_DELIVERY_HTTP_TYPE);
            httpType.setTextContent(String.valueOf(httpDeliveryType));
            httpSection.getAttributes().setNamedItemNS(httpType);
        }

        // The proxy is written as host:port and only when both parts are present; readAsupData
        // splits it back at the first colon.
        if (proxyHostAddress != null && proxyHostPort != null) {
            appendElement(document, httpSection, proxyHostAddress + ":" + proxyHostPort,
                    ELEMENT_DELIVERY_HTTP_PROXY_ADDR);
        }

        if (proxyScript != null) {
        	appendElement(document, httpSection, proxyScript, ELEMENT_DELIVERY_HTTP_PROXY_SCRIPT);
        }
        // The http and smtp sections are always added under the delivery element, even when empty.
        root.appendChild(httpSection);


        // Add the SMTP delivery data
        Element smtpElement = document.createElement(DOC_SECTION_ASUP_DELIVERY_SMTP);

        if (mailServer != null) {
            appendElement(document, smtpElement, mailServer, ELEMENT_DELIVERY_SMTP_SERVER);
        }

        if (mailSenderAddress != null) {
            appendElement(document, smtpElement, mailSenderAddress, ELEMENT_DELIVERY_SMTP_SENDER);
        }

        if (mailReplyAddress != null) {
            appendElement(document, smtpElement, mailReplyAddress, ELEMENT_DELIVERY_SMTP_REPLY);
        }

        root.appendChild(smtpElement);
    }
}

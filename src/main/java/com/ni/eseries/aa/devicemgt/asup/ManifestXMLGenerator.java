package com.ni.eseries.aa.devicemgt.asup;

import com.ni.eseries.aa.restapi.InitServlet;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.List;
import java.util.ResourceBundle;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Represents AutoSupport Bundle Manifest file and is responsible to generate the XML representing Manifest.
 */
public class ManifestXMLGenerator {

  /* Property file used for the message strings */
  private static ResourceBundle propBundle =
      ResourceBundle.getBundle("com.ni.eseries.aa.devicemgt.asup.AsupMessages");
  /** Manifest file name. */
  private static final String MANIFEST_FILE_NAME =
      propBundle.getString("CSB_MANIFEST_FILE_NAME");
  /** XML declaration. */
  private static final String XML_DECLARATION = propBundle.getString("XML_DECLARATION");
  /** DOCTYPE declaration. */
  private static final String DOCTYPE_DECLARATION =
      propBundle.getString("CSB_MANIFEST_FILE_DOCTYPE_DECLARATION");
  /** DTD declaration. */
  private static final String DTD_DECLARATION =
      propBundle.getString("CSB_MANIFEST_FILE_DTD_DECLARATION");
  /** XML Namespace attribute value. */
  private static final String XML_NAMESPACE_ATTRIBUTE_VALUE =
      propBundle.getString("CSB_MANIFEST_XML_NAMESPACE_ATTRIBUTE_VALUE");
  /** XML ASUP Namespace attribute value. */
  private static final String XML_ASUP_NAMESPACE_ATTRIBUTE_VALUE =
      propBundle.getString("CSB_MANIFEST_XML_ASUP_NAMESPACE_ATTRIBUTE_VALUE");
  /** Manifest root element name. */
  private static final String MANIFEST_ELEMENT = propBundle.getString("CSB_MANIFEST_ELEMENT");
  /** Collection time attribute name. */
  private static final String COL_TIME_US_ATTRIBUTE =
      propBundle.getString("CSB_MANIFEST_COL_TIME_US_ATTRIBUTE");
  /** said attribute name. */
  private static final String SAID_ATTRIBUTE = propBundle.getString("CSB_MANIFEST_SAID_ATTRIBUTE");
  /** System id attribute name. */
  private static final String SYSTEM_ID_ATTRIBUTE =
      propBundle.getString("CSB_MANIFEST_SYSTEM_ID_ATTRIBUTE");
  /** Controller A serial number attribute name. */
  private static final String CONTROLLER_A_SERIALNUMBER_ATTRIBUTE =
      propBundle.getString("CSB_MANIFEST_CONTROLLER_A_SERIALNUMBER_ATTRIBUTE");
  /** Controller B serial number attribute name. */
  private static final String CONTROLLER_B_SERIALNUMBER_ATTRIBUTE =
      propBundle.getString("CSB_MANIFEST_CONTROLLER_B_SERIALNUMBER_ATTRIBUTE");
  /** Namespace attribute name. */
  private static final String XML_NAMESPACE_ATTRIBUTE =
      propBundle.getString("CSB_MANIFEST_NAMESPACE_ATTRIBUTE");
  /** ASUP namespace attribute name. */
  private static final String XML_ASUP_NAMESPACE_ATTRIBUTE =
      propBundle.getString("CSB_MANIFEST_ASUP_NAMESPACE_ATTRIBUTE");
  /** Table info element name. */
  private static final String TABLE_INFO_ELEMENT =
      propBundle.getString("CSB_MANIFEST_TABLE_INFO_ELEMENT");
  /** Manifest row element name. */
  private static final String MANIFEST_ROW_ELEMENT =
      propBundle.getString("CSB_MANIFEST_ROW_ELEMENT");
  /** Time attribute for the row element. */
  private static final String ROW_TIME_US_ATTRIBUTE =
      propBundle.getString("CSB_MANIFEST_ROW_TIME_US_ATTRIBUTE");
  /** Sequence number element name (within the row element). */
  private static final String ROW_SEQUENCE_NUMBER_ELEMENT =
      propBundle.getString("CSB_MANIFEST_ROW_SEQUENCE_NUMBER_ELEMENT");
  /** Priority number element name (within the row element). */
  private static final String ROW_PRIORITY_NUMBER_ELEMENT =
      propBundle.getString("CSB_MANIFEST_ROW_PRIORITY_NUMBER_ELEMENT");
  /** Body file element name (within the row element). */
  private static final String ROW_BODY_FILE_ELEMENT =
      propBundle.getString("CSB_MANIFEST_ROW_BODY_FILE_ELEMENT");
  /** Description element name (within the row element). */
  private static final String ROW_DESCRIPTION_ELEMENT =
      propBundle.getString("CSB_MANIFEST_ROW_DESCRIPTION_ELEMENT");
  /** Size collected element name (within the row element). */
  private static final String ROW_SIZE_COLLECTED_ELEMENT =
      propBundle.getString("CSB_MANIFEST_ROW_SIZE_COLLECTED_ELEMENT");
  /** Time collected element name (within the row element). */
  private static final String ROW_TIME_COLLECTED_ELEMENT =
      propBundle.getString("CSB_MANIFEST_ROW_TIME_COLLECTED_ELEMENT");
  /** Status element name (within the row element). */
  private static final String ROW_STATUS_ELEMENT = propBundle.getString("CSB_MANIFEST_ROW_STATUS_ELEMENT");
  /** Error element name (within the row element). */
  private static final String ROW_ERROR_ELEMENT = propBundle.getString("CSB_MANIFEST_ROW_ERROR_ELEMENT");
  /** Content type element name (within the row element). */
  private static final String ROW_CONTENT_TYPE_ELEMENT =
      propBundle.getString("CSB_MANIFEST_ROW_CONTENT_TYPE_ELEMENT");
  /** Abort element name. */
  private static final String ABORT_ELEMENT = propBundle.getString("CSB_MANIFEST_ABORT_ELEMENT");
  /** Table sequence_number. */
  private static final String SEQUENCE_NUMBER_XML_INFO =
      propBundle.getString("CSB_MANIFEST_SEQUENCE_NUMBER_XML_INFO");
  /** Table priority_number. */
  private static final String PRIORITY_NUMBER_XML_INFO =
      propBundle.getString("CSB_MANIFEST_PRIORITY_NUMBER_XML_INFO");
  /** Table description. */
  private static final String DESCRIPTION_XML_INFO =
      propBundle.getString("CSB_MANIFEST_DESCRIPTION_XML_INFO");
  /** Table body_file. */
  private static final String BODY_FILE_XML_INFO =
      propBundle.getString("CSB_MANIFEST_BODY_FILE_XML_INFO");
  /** Table size_collected. */
  private static final String SIZE_COLLECTED_XML_INFO =
      propBundle.getString("CSB_MANIFEST_SIZE_COLLECTED_XML_INFO");
  /** Table time_collected. */
  private static final String TIME_COLLECTED_XML_INFO =
      propBundle.getString("CSB_MANIFEST_TIME_COLLECTED_XML_INFO");
  /** Table status. */
  private static final String STATUS_XML_INFO = propBundle.getString("CSB_MANIFEST_STATUS_XML_INFO");
  /** Table error. */
  private static final String ERROR_XML_INFO = propBundle.getString("CSB_MANIFEST_ERROR_XML_INFO");
  /** Table content_type. */
  private static final String CONTENT_TYPE_XML_INFO =
      propBundle.getString("CSB_MANIFEST_CONTENT_TYPE_XML_INFO");
  /** Data not available. */
  private static final String NOT_AVAILABLE = propBundle.getString("NOT_AVAILABLE");
  /** XML configuration manager. */
  private ASUPXMLManager xmlManager = null;
  /** Manifest document. */
  private Document manifestDocument = null;
  /** Manifest Document Builder. */
  private DocumentBuilder manifestDocumentBuilder = null;
  /** Root XML element. */
  private Element manifestXMLElement = null;
  /** Logger for the class. */
  private static final Logger LOG = LoggerFactory.getLogger(ManifestXMLGenerator.class);

  /**
   * Constructor for the ManifestXMLGenerator
   *
   * @param collectionStartTime Subset Collection Start Time
   * @param filepath Temporary path to store the xml
   *
   * @throws ParserConfigurationException If the document could not be created
   */
  public ManifestXMLGenerator(long collectionStartTime, String filepath)
      throws ParserConfigurationException {
    // The XML file is named by the bundle's manifest file name inside the given directory; nothing
    // is written there until saveManifestXMLtoFile is called.
    xmlManager = new ASUPXMLManager(new File(filepath, MANIFEST_FILE_NAME));
    // Each generator keeps its own builder, which is also reused to parse the table info fragments
    // in appendXMLFragment.
    manifestDocumentBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
    manifestDocument = manifestDocumentBuilder.newDocument();
    // The document must exist before this call because the root element and its attributes are
    // created from it. The root itself stays unattached until save.
    createManifestXMLElement(collectionStartTime);
    // This runs after the root exists, so the table info element is always the root's first child,
    // ahead of every row.
    createTableInfoXMLElement();
  }

  /**
   * Adds the list of CSB Subset collection items to the XML instance.
   * 
   * @param itemInfoList List of items
   * @param seqNumber Sequence Number
   */
  public void addCSBSubsetItemCollectionStatus(List<ManifestItemInfo> itemInfoList, long seqNumber) {
    // A null or empty list adds no rows. Every item in the list gets the same sequence number.
    if (itemInfoList != null) {
      for (ManifestItemInfo info : itemInfoList) {
        // The interval is end minus start, so start 1000 and end 1250 give 250.
        addCSBSubsetItemCollectionStatus(info, seqNumber, info.getCollectionStartTime(),
            (info.getCollectionEndTime() - info.getCollectionStartTime()), info.getSize(),
            info.getError(), info.getStatus());
      }
    }
  }

  /**
   * Adds a CSB Subset collection item to the xml instance.
   * 
   * @param csbSubsetItemInfo CSBSubsetItemInfo of the item collected
   * @param sequenceNumber Sequence Number of the item, used for table ordering
   * @param collectionStartTime Collection start time for this item
   * @param collectionTimeInterval Time interval taken to collect this item
   * @param sizeCollected Size of the item
   * @param errorDescription Error description
   * @param collectionStatus Collection status of this item
   */
  public void addCSBSubsetItemCollectionStatus(ManifestItemInfo csbSubsetItemInfo,
      long sequenceNumber, long collectionStartTime, long collectionTimeInterval,
      long sizeCollected, String errorDescription, CollectionStatus collectionStatus) {

    // The row is built fully and appended to the root only at the end, so rows keep the order of
    // the calls.
    Element rowElement = manifestDocument.createElement(MANIFEST_ROW_ELEMENT);

    String startTimeString = Long.toString(collectionStartTime);
    LOG.info("Item Collection Start Time: {}", startTimeString);
    createAttributeForElement(rowElement, ROW_TIME_US_ATTRIBUTE, startTimeString);

    String sequenceNumberString = Long.toString(sequenceNumber);
    LOG.info("Sequence Number: {}", sequenceNumberString);
    createChildForElement(rowElement, ROW_SEQUENCE_NUMBER_ELEMENT, sequenceNumberString);

    String itemPriorityString = Integer.toString(csbSubsetItemInfo.getPriority());
    LOG.info("Priority: {}", itemPriorityString);
    createChildForElement(rowElement, ROW_PRIORITY_NUMBER_ELEMENT, itemPriorityString);

    LOG.info("File Name: {}", csbSubsetItemInfo.getFileName());
    createChildForElement(rowElement, ROW_BODY_FILE_ELEMENT, csbSubsetItemInfo.getFileName());

    LOG.info("Description: {}", csbSubsetItemInfo.getDescription());
    createChildForElement(rowElement, ROW_DESCRIPTION_ELEMENT, csbSubsetItemInfo.getDescription());

    String sizeCollectedString = Long.toString(sizeCollected);
    LOG.info("Size Collected: {}", sizeCollectedString);
    createChildForElement(rowElement, ROW_SIZE_COLLECTED_ELEMENT, sizeCollectedString);

    String timeIntervalString = Long.toString(collectionTimeInterval);
    LOG.info("Collection Time Interval: {}", timeIntervalString);
    createChildForElement(rowElement, ROW_TIME_COLLECTED_ELEMENT, timeIntervalString);

    LOG.info("Status: {}", collectionStatus.getStatus());
    createChildForElement(rowElement, ROW_STATUS_ELEMENT, collectionStatus.getStatus());

    LOG.info("Error Description: {}", errorDescription);
    createChildForElement(rowElement, ROW_ERROR_ELEMENT, errorDescription);

    LOG.info("Content Type: {}", csbSubsetItemInfo.getContentType());
    // The log line passes the object itself, while the element text needs its string form.
    createChildForElement(rowElement, ROW_CONTENT_TYPE_ELEMENT, csbSubsetItemInfo.getContentType().toString());

    manifestXMLElement.appendChild(rowElement);
  }

  /**
   * Updates the collection status of truncated CSB Subset collection items.
   * 
   * @param truncatedItemList List of truncated CSB Subset item names
   * @param collectionStatus Collection status of this item
   */
  public void updateCSBSubsetItemCollectionStatus(List<String> truncatedItemList,
      CollectionStatus collectionStatus) {
    // For each row whose body file is in the truncated list, set its status to the given one
    String rowBodyTag = propBundle.getString("CSB_MANIFEST_ROW_BODY_FILE_ELEMENT");
    // This finds body file elements at any depth under the root, matched by the bundle tag name,
    // which is the same key used to create them.
    NodeList nodes = manifestXMLElement.getElementsByTagName(rowBodyTag);
    int num = nodes.getLength();
    for (int i = 0; i < num; i++) {
      // The first child is the text node created by createChildForElement, so its value is the
      // file name exactly as written.
      String nodeVal = nodes.item(i).getFirstChild().getNodeValue();
      // Every row whose file name is in the list is updated, including several rows with the same
      // name. A name that matches no row changes nothing.
      if (truncatedItemList.contains(nodeVal)) {
        Node asupRowNode = nodes.item(i).getParentNode();
        NodeList asupRowChildNodes = asupRowNode.getChildNodes();
        for (int j = 0; j < asupRowChildNodes.getLength(); j++) {
          String asupRowChildNodeName = asupRowChildNodes.item(j).getNodeName();
          if (asupRowChildNodeName.equals(propBundle.getString("CSB_MANIFEST_ROW_STATUS_ELEMENT"))) {
            // This edits the existing text node in place, so the status element keeps its position
            // among the row's children.
            asupRowChildNodes.item(j).getFirstChild().setNodeValue(collectionStatus.getStatus());
          }
        }
      }
    }
  }

  /**
   * Update the XML instance with the fact that collection aborted.
   * 
   * @param abortedReason Reason for collection abort.
   */
  public void addCollectionAbortedInfo(String abortedReason) {
    LOG.info("Collection Aborted Reason: {}", abortedReason);
    // The abort element goes after the rows added so far. Rows added later will follow it.
    createChildForElement(manifestXMLElement, ABORT_ELEMENT, abortedReason);
  }

  /**
   * Gets the CSB Manifest file name.
   *
   * @return manifest file name
   */
  public static String getManifestFileName() {
    return MANIFEST_FILE_NAME;
  }

  /**
   * Gets the temporary file read path of the CSB Manifest file to be uploaded
   *
   * @return manifest file path to be uploaded
   */
  public String getManifestFilePath() {
    // Returns null when the manager has no file, so callers must handle a missing path.
    if (xmlManager.getConfigFile() != null) {
      return xmlManager.getConfigFile().getAbsolutePath();
    }
    return null;
  }

  /**
   * Creates the XML instance from the document and saves it.
   * 
   * @throws IOException Any I/O
   */
  public void saveManifestXMLtoFile() throws IOException {
    // A document holds only one root element, so the root is attached only on the first save.
    // Later saves write the same attached root, including rows added in between.
    if (null == manifestDocument.getDocumentElement()) {
      manifestDocument.appendChild(manifestXMLElement);
    }
    // The declarations come from the resource bundle and are passed through unchanged.
    xmlManager.write(manifestDocument, DOCTYPE_DECLARATION, DTD_DECLARATION, XML_DECLARATION);
  }

  /**
   * Creates the root XML element and adds its attributes.
   * 
   * @param csbSubsetCollectionStartTime The collection start time attribute value
   */
  private void createManifestXMLElement(long csbSubsetCollectionStartTime) {

    // The root is created here but added to the document only in saveManifestXMLtoFile.
    manifestXMLElement = manifestDocument.createElement(MANIFEST_ELEMENT);

    String startTimeString = Long.toString(csbSubsetCollectionStartTime);
    LOG.info("Subset Collection Start Time: {}", startTimeString);
    createAttributeForElement(manifestXMLElement, COL_TIME_US_ATTRIBUTE, startTimeString);

    // The server UUID is used as the serial number.
    String serialNumber = InitServlet.getServerUUID();

    // The same UUID is logged twice, once as the serial number and once as the chassis serial
    // number, and becomes the system id.
    LOG.info("Serial Number: {}", serialNumber);

    // Set the value for the SystemID.

    LOG.info("Chassis Serial Number: {}", serialNumber);

    // A null or empty UUID is written as the bundle's not available text. A whitespace-only UUID
    // passes this check and becomes an empty value after trimming.
    if (serialNumber == null || serialNumber.isEmpty()) {
      serialNumber = NOT_AVAILABLE;
    }

    createAttributeForElement(manifestXMLElement, SYSTEM_ID_ATTRIBUTE, serialNumber.trim());

    // Add the namespace elements

    createAttributeForElement(manifestXMLElement, XML_NAMESPACE_ATTRIBUTE, XML_NAMESPACE_ATTRIBUTE_VALUE);

    // Namespace declarations are added as ordinary attributes with bundle values, because the
    // document is built without namespace awareness.
    createAttributeForElement(manifestXMLElement, XML_ASUP_NAMESPACE_ATTRIBUTE,
        XML_ASUP_NAMESPACE_ATTRIBUTE_VALUE);
  }

  /**
   * Creates the table info XML elements.
   */
  private void createTableInfoXMLElement() {
    // Keep these fragments in the same order as the row children built in
    // addCSBSubsetItemCollectionStatus. Both run sequence, priority, body file, description, size,
    // time, status, error, content type.
    Element tableInfoElement = manifestDocument.createElement(TABLE_INFO_ELEMENT);
    appendXMLFragment(tableInfoElement, SEQUENCE_NUMBER_XML_INFO);
    appendXMLFragment(tableInfoElement, PRIORITY_NUMBER_XML_INFO);
    appendXMLFragment(tableInfoElement, BODY_FILE_XML_INFO);
    appendXMLFragment(tableInfoElement, DESCRIPTION_XML_INFO);
    appendXMLFragment(tableInfoElement, SIZE_COLLECTED_XML_INFO);
    appendXMLFragment(tableInfoElement, TIME_COLLECTED_XML_INFO);
    appendXMLFragment(tableInfoElement, STATUS_XML_INFO);
    appendXMLFragment(tableInfoElement, ERROR_XML_INFO);
    appendXMLFragment(tableInfoElement, CONTENT_TYPE_XML_INFO);
    manifestXMLElement.appendChild(tableInfoElement);
  }

  /**
   * Utility method to append the XML strings to element.
   * 
   * @param parent Parent element
   * @param fragment XML string to append
   */
  private void appendXMLFragment(Element parent, String fragment) {
    Node fragmentNode = null;
    InputSource inputSource = null;
    LOG.debug("Adding fragment to Manifest XML: {}", fragment);
    try {
      inputSource = new InputSource(new StringReader(fragment));
      // Each fragment is parsed into its own temporary document and must hold exactly one root
      // element.
      fragmentNode = manifestDocumentBuilder.parse(inputSource).getDocumentElement();
      // Nodes cannot be appended across documents, so a deep copy is imported into the manifest
      // document first.
      fragmentNode = manifestDocument.importNode(fragmentNode, true);
      parent.appendChild(fragmentNode);
    } catch (IOException | SAXException ioException) {
      LOG.error("Importing string failed.", ioException);
    } catch (Exception e) {
      LOG.error("Importing string failed with an unexpected exception.", e);
    }
  }

  /**
   * Creates an attribute for the element.
   * 
   * @param parent Parent element
   * @param attributeName Attribute name
   * @param attributeValue Attribute value
   */
  private void createAttributeForElement(Element parent, String attributeName, String attributeValue) {
    Attr attribute = manifestDocument.createAttribute(attributeName);
    attribute.setValue(attributeValue);
    // If the element already has an attribute with this name, its value is replaced.
    parent.setAttributeNode(attribute);
  }

  /**
   * Creates a child element for the parent.
   * 
   * @param parent Parent element
   * @param childElementName Child element name
   * @param childElementText Child element content
   */
  private void createChildForElement(Element parent, String childElementName, String childElementText) {
    Element childElement = manifestDocument.createElement(childElementName);
    // The content goes in as a text node, so markup characters in it are escaped on output and are
    // not parsed as XML.
    childElement
        .appendChild(manifestDocument.createTextNode(childElementText));
    parent.appendChild(childElement);
  }

  /**
   * Overall ASUPcollection status enum defining the values of that status
   *
   */
  public enum CollectionStatus {

    /** Complete status. */
    complete("Complete"), 
    /** Cancelled status. */
    cancelled("Cancelled"), 
    /** Failed status. */
    failed("Failed");

    /** Status string */
    String statusString;

    /**
     * Private constructor to enforce enum usage
     * 
     * @param status Status string
     */
    private CollectionStatus(String status) {
      this.statusString = status;
    }

    /**
     * Gets the status string.
     * 
     * @return status
     */
    String getStatus() {
      // This string is the text written into row status elements and set by
      // updateCSBSubsetItemCollectionStatus.
      return statusString;
    }
  }
}

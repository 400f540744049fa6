/*
 * Checks CFW and NVSRAM upload files before an upgrade. processPreamble and nvsramPreamble read a
 * fixed-size leading block from a stream and check its signature, and processPreamble also returns
 * the header length. collectHeaderProperties loads a header byte array into HeaderProperties.
 * evaluateProperties compares those properties with the live device whose ID is SYSTEM_ID: it
 * checks firmware version compatibility in both directions through checkFirmwareCompatibility,
 * then the board and submodel IDs of each controller. The manifest helpers split pipe-delimited
 * fileManifest entries to get the firmware version and the signing domain, and all members are
 * static with no mutable state.
 */
package com.ni.eseries.aa.devicemgt.embeddedcfw;

import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.devicemgt.DeviceManager;
import com.ni.eseries.aa.devicemgt.devicemgt.DeviceManagerFactory;
import com.ni.eseries.aa.devicemgt.model.HeaderProperties;
import com.ni.eseries.aa.devicemgt.model.exceptions.ExceptionTypes;
import com.ni.eseries.aa.devicemgt.model.exceptions.SanModelException;
import com.ni.eseries.aa.restapi.beans.StorageSystemStatus;
import com.ni.eseries.aa.utils.ControllerFirmwareUtility;

import devmgr.api.symbol.CompatibleFirmware;
import devmgr.api.symbol.Controller;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Helper functions for various CFW operations
 */
public class CfwHelperUtils {
  private static final Logger LOG = LoggerFactory.getLogger(CfwHelperUtils.class);

  /**
   * Device ID passed to the device manager when evaluateProperties looks up the system.
   */
  public static final String SYSTEM_ID = "1";

  private static final int HEADER_VERSION_4 = 4;
  private static final String COMBINED_CONTENT = "combined_content";
  private static final String MANIFEST_MODULE_FIRMWARE = "cfw";
  private static final String MANIFEST_MODULE_LEOS_FIRMWARE = "linux_cfw";
  private static final String MANIFEST_MODULE_DOMAIN_SIGNED = "bundle";
  /**
   * A bare "|" is regex alternation, so the character class is needed for split to match a literal
   * pipe.
   */
  private static final String MANIFEST_DELIMITER = "[|]";
  private static final String VERSION_STRING_DELIMITER = "[.]";
  private static final String VERSION_WILD_CARD = "*";
  /**
   * Manifest item index and segment index used by getFileFirmwareDomain: the first item's fifth
   * segment.
   */
  private static final int MANIFEST_METADATA_STARTING_OFFSET = 0;
  private static final int MANIFEST_METADATA_DOMAIN_OFFSET = 4;

  /**
   * Processes the preamble of the passed data source
   */
  public static PreambleData processPreamble(InputStream bis) throws SanModelException {
    // Preamble layout is 16 signature bytes, a 4-byte format version and a 4-byte header length.
    byte[] preambleBits = new byte[24];

    // Read the preamble bits
    try {
      int i = 0, l = 0;
      // read may return fewer bytes than asked, so the loop keeps reading until all 24 arrive or
      // read returns -1 at end of stream.
      while (i < preambleBits.length && (l = bis.read(preambleBits, i, preambleBits.length - i)) >= 0)
        i += l;

      // A stream that ends early leaves i short of 24 and is reported as an invalid firmware file.
      if (i != preambleBits.length)
        throw new IOException();

    } catch (IOException e) {
      SanModelException.mkAndThrowDevlibException(ExceptionTypes.invalidFirmwareFile, e);
    }

    // Parse the preamble bits
    int pos = 0;

    // Read and verify signature
    String sig = createString(preambleBits, pos, 16);
    // "combined_content" is exactly 16 characters, so the signature must fill the whole field with
    // no padding.
    if (!sig.equals(COMBINED_CONTENT)) {
      SanModelException.mkAndThrowDevlibException(ExceptionTypes.invalidFirmwareFile,
          new Exception("Invalid file signature"));
    }
    pos += 16;

    // Read and verify file format
    byte[] version = Arrays.copyOfRange(preambleBits, pos, pos + 4);
    pos += 4;
    // ByteBuffer reads big-endian by default, so bytes 00 00 00 04 give 4, the only accepted
    // format version.
    Integer ver = ByteBuffer.wrap(version).getInt();
    if (ver != HEADER_VERSION_4) {
      SanModelException.mkAndThrowDevlibException(ExceptionTypes.incompatibleControllerFirmwareFile, null);
    }

    // Read header length
    byte[] lenbytes = Arrays.copyOfRange(preambleBits, pos, pos + 4);
    pos += 4;
    // Same big-endian decoding, for example 00 00 01 00 gives a header length of 256. The stream
    // is left just past the 24 preamble bytes.
    int headerLen = ByteBuffer.wrap(lenbytes).getInt();

    // The raw preamble bytes are kept alongside the decoded header length.
    PreambleData data = new PreambleData(headerLen, preambleBits);
    return data;
  }

  /**
   * Processes the preamble for an NVSRAM file
   * @return boolean true if expected nvsram file header
   */
  public static boolean nvsramPreamble(BufferedInputStream bis) throws SanModelException, IOException {
    int bytesRead = 0;
    byte[] preambleBits = new byte[16];

    // Mark position in stream so we can return to start
    if (bis.markSupported()) {
      // The mark limit equals the 16 bytes read, so the reset below stays valid and returns the
      // caller's stream to the start of the file.
      bis.mark(preambleBits.length);
    }

    // Read the preamble bits
    try {
      int i = 0, l = 0;
      while (i < preambleBits.length && (l = bis.read(preambleBits, i, preambleBits.length - i)) >= 0)
        i += l;

      if (i != preambleBits.length)
        throw new IOException();

    } catch (IOException e) {
      SanModelException.mkAndThrowDevlibException(ExceptionTypes.incompatibleNvsramFile, e);
    }

    // Parse the preamble bits
    int pos = 0;

    // Read and verify signature
    String sig = createString(preambleBits, pos, 16);
    // trim removes every character at or below a space, including NUL, so "nvsram" followed by ten
    // NUL bytes becomes "NVSRAM" after upper-casing.
    sig = sig.trim();
    sig = sig.toUpperCase();

    if (!sig.equals("NVSRAM")) {
      SanModelException.mkAndThrowDevlibException(ExceptionTypes.incompatibleNvsramFile,
          new Exception("Invalid file signature"));
    }
    pos += 16;

    // Reset stream
    if (bis.markSupported()) {
      // BufferedInputStream always supports mark, so this reset always runs and rewinds the 16
      // bytes.
      bis.reset();
    }

    // Returns true whenever it is reached; a bad signature is reported through
    // mkAndThrowDevlibException instead of a false result.
    return true;
  }

  public static HeaderProperties collectHeaderProperties(byte[] headerData) throws IOException {
    HeaderProperties properties = new HeaderProperties();
    properties.load(new ByteArrayInputStream(headerData));

    return properties;
  }

  public static boolean evaluateProperties(HeaderProperties properties) {
    boolean result = false;

    /* Get the storage device from the device manager */
    DeviceManager deviceMgr = DeviceManagerFactory.getInstance().getDeviceManager();
    // Without this device there is nothing to compare against, so the file is reported
    // incompatible.
    StorageDevice device = deviceMgr.getDevice(SYSTEM_ID);

    if (device == null) {
      LOG.warn("Could not find device {} when evaluating CFW properties!", SYSTEM_ID);
      return result;
    }

    // If there is no graph, check the lockdown status.
    if (device.getGraph() == null) {
      // With no graph, the file counts as compatible only when the system is in lockDown status.
      result = (device.getStatus() == StorageSystemStatus.lockDown);
      LOG.warn("Could not find device {}'s graph! Returning {} based on the device status", SYSTEM_ID, result);
      return result;
    }

    String boardId;
    String subModelId;
    List<String> compatibleBoardTypes = getCompatibilityList(properties.getMap("compatibleBoardMap"));
    List<String> compatibleSubModels = getCompatibilityList(properties.getMap("compatibleSubmodelMap"));

    LOG.info("Compatible SubModel IDs: {}. Compatible board types {}", compatibleSubModels, compatibleBoardTypes);

    // Check if there is CFW compatibility
    result = checkFirmwareCompatibility(properties, device);
    LOG.info("Checking firmware compatibility returned {}", result);

    Controller[] controllers = device.getGraph().getController();
    if (controllers != null) {
      // Every controller must list both its board ID and its submodel ID as compatible. A single
      // mismatch makes the result false, and no later controller can turn it back to true.
      for (Controller c : controllers) {
        boolean unmatch = false;
        boardId = c.getBoardID();
        subModelId = c.getBoardSubmodelID();

        if (!compatibleBoardTypes.contains(boardId)) {
          LOG.warn("Board type {} is not compatible with controller {}!", boardId, c.getControllerRef());
          result = false;
          unmatch = true;
        }
        if (!compatibleSubModels.contains(subModelId)) {
          LOG.warn("SubModel ID {} is not compatible with controller {}!", subModelId, c.getControllerRef());
          result = false;
          unmatch = true;
        }

        if (!unmatch) {
          LOG.info("BoardID {} and SubModel {} are compatible with controller {}!", boardId, subModelId, c.getControllerRef());
          // AND with true leaves the result unchanged, so a matching controller never overrides a
          // failed firmware check.
          result &= true;
        }
      }
    }
    LOG.info("Returning {} for CFW compatibility {}", result);
    return result;
  }

  /**
   * Keeps the keys whose value parses as true. Boolean.valueOf ignores case and treats null or
   * anything else as false, so {A:"TRUE", B:"yes"} gives [A]. The map must not be null.
   */
  public static List<String> getCompatibilityList(Map<String, String> map) {
    List<String> returnedList = new ArrayList<>();

    for (Map.Entry<String, String> entry : map.entrySet()) {
      if (Boolean.valueOf(entry.getValue())) {
        returnedList.add(entry.getKey());
      }
    }

    return returnedList;
  }

  /**
   * Checks System CFW compatibility with the CFW file. First the upgrade file's header is checked for a version
   * matching the current CFW, then the current CFW's compatibility list is checked for the file's CFW version.
   */
  private static boolean checkFirmwareCompatibility(final HeaderProperties properties, final StorageDevice device) {
    // Returns true when the file lists the current version as compatible, or when the current
    // firmware lists the file's version; otherwise false.
    String currentFirmwareVersion;
    String fileFirmwareVersion;
    List<String> incomingFileFirmwareCompatibilities = new ArrayList<>();
    List<String> currentFirmwareCompatibilities;

    currentFirmwareVersion = device.getGraph().getSa().getSaData().getFwVersion();
    // May be null when no manifest item is a cfw or linux_cfw module; the second check below is
    // then skipped.
    fileFirmwareVersion = getFileFirmwareVersion(properties);

    LOG.info("Attempting to upgrade from CFW {} to bundled CFW {}", currentFirmwareVersion, fileFirmwareVersion);

    /* File header compatibility check */
    // Read the incoming file's header for compatibility
    Map<String, String> map = properties.getMap("compatibleFirmwareMap");
    for (Map.Entry<String, String> entry : map.entrySet()) {
      CompatibleFirmware compatibleFirmware = new CompatibleFirmware()
          .setFwVersion(entry.getKey())
          .setCompatible(Boolean.valueOf(entry.getValue()));
      if (compatibleFirmware.isCompatible()) {
        incomingFileFirmwareCompatibilities.add(compatibleFirmware.getFwVersion());
      }
    }
    LOG.info("List of the file's compatible firmware {}", incomingFileFirmwareCompatibilities);
    // Step one uses the file's own header; isVersionNumberMatch receives the current version first
    // and the file's listed version second.
    if (incomingFileFirmwareCompatibilities != null && currentFirmwareVersion != null) {
      // Check the file's list for a match
      for (String compatibleFirmware : incomingFileFirmwareCompatibilities) {
        if (ControllerFirmwareUtility.isVersionNumberMatch(currentFirmwareVersion, compatibleFirmware)) {
          LOG.info("File's headers contain compatible firmware version {}", compatibleFirmware);
          return true;
        }
      }
    }

    /* Check if the loaded firmware is compatible with the candidate firmware */
    currentFirmwareCompatibilities = Arrays.stream(device.getGraph().getSa().getCompatibility())
        .map((firmware) -> {
          return firmware.getFwVersion();
        })
        .collect(Collectors.toList());
    LOG.info("List of compatible firmwares from current loaded CFW: {}", currentFirmwareCompatibilities);

    if (currentFirmwareCompatibilities != null && fileFirmwareVersion != null) {
      // Check the local list for a match
      for (String currentCompatibility : currentFirmwareCompatibilities) {
        if (ControllerFirmwareUtility.isVersionNumberMatch(fileFirmwareVersion, currentCompatibility)) {
          LOG.info("Current firmware contains compatible firmware version {}", currentCompatibility);
          return true;
        }
      }
    }

    return false;
  }

  /**
   * Parses the first module in the File Manifest API to determine if the domain is signed
   */
  public static boolean checkFirmwareFileDomain(HeaderProperties properties) {
    // Never null: an empty string comes back when the first manifest item has no fifth segment, so
    // the equals call is always made.
    String domain = getFileFirmwareDomain(properties);

    boolean result = false;
    // Only a domain of exactly "bundle" (case-sensitive) counts as signed.
    if (domain.equals(MANIFEST_MODULE_DOMAIN_SIGNED)) {
      result = true;
    }
    return result;
  }

  /**
   * Retrieve the firmware version from a module's manifest metadata
   */
  private static String getFileFirmwareVersion(HeaderProperties properties) {
    String manifestItem;
    String[] deliminatedManifestItems;
    List fileManifest;
    String firmwareVersion = null;

    fileManifest = properties.getList("fileManifest");

    for (int i = 0, length = fileManifest.size(); i < length; i++) {
      manifestItem = (String) fileManifest.get(i);
      deliminatedManifestItems = manifestItem.split(MANIFEST_DELIMITER);

      if (deliminatedManifestItems[1].equalsIgnoreCase(MANIFEST_MODULE_FIRMWARE)
          || deliminatedManifestItems[1].equalsIgnoreCase(MANIFEST_MODULE_LEOS_FIRMWARE)) {
        firmwareVersion = deliminatedManifestItems[2];
        break;
      }
    }

    return firmwareVersion;
  }

  /**
   * Retrieve the domain of a firmware file from its manifest metadata
   *
   * @return String domain name
   */
  private static String getFileFirmwareDomain(HeaderProperties properties) {
    List fileManifest = properties.getList("fileManifest");

    // Read the first module's domain segment
    String domain = "";
    // Only the first manifest item is examined. For "a|cfw|1.0|x|bundle", segment 4 is "bundle".
    // split drops trailing empty segments, so "a|b|c|d|" has only four segments and gives "".
    if (fileManifest.size() > MANIFEST_METADATA_STARTING_OFFSET) {
      String item = (String) fileManifest.get(MANIFEST_METADATA_STARTING_OFFSET);
      String[] segments = item.split(MANIFEST_DELIMITER);
      if (segments.length > MANIFEST_METADATA_DOMAIN_OFFSET) {
        domain = segments[MANIFEST_METADATA_DOMAIN_OFFSET];
      }
    }
    return domain;
  }

  public static String createString(byte[] bytes, int offset, int len) {
    StringBuilder retVal = new StringBuilder();
    for (int x = offset; x < offset + len; x++)
      retVal.append((char) bytes[x]);
    return retVal.toString();
  }
}

/*
 * Reads and validates the header of a firmware package file once, in the constructor, then serves
 * the parsed values and access to the bytes after the header. The constructor reads a 16-byte
 * signature and a big-endian header version. It rejects unknown signatures or versions with
 * FileNotDownloadableException. Otherwise it hands the open stream to one of three parsers: fixed
 * binary fields for version 1, a gzip-compressed property block for versions 2 and 3, and a raw
 * property block decoded by CfwHelperUtils for version 4. Each parser fills the same fields.
 * getDownloadableStream and getDownloadableStreamLength both treat everything after the first
 * headerLength bytes as the payload.
 */
package com.ni.eseries.aa.devicemgt.internal;

import com.ni.eseries.aa.devicemgt.embeddedcfw.CfwHelperUtils;
import com.ni.eseries.aa.devicemgt.model.FirmwarePackage;
import com.ni.eseries.aa.devicemgt.model.FirmwarePackageType;
import com.ni.eseries.aa.devicemgt.model.HeaderProperties;
import com.ni.eseries.aa.devicemgt.model.exceptions.FileNotDownloadableException;
import com.ni.eseries.aa.devicemgt.model.exceptions.FileNotDownloadableException.FileNotDownloadableReason;
import com.ni.eseries.aa.restapi.beans.FirmwarePackageMetadata;
import com.ni.eseries.aa.utils.DateTimeConverter;

import devmgr.api.symbol.CompatibleFirmware;
import devmgr.api.symbolutils.ByteUtils;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.AsynchronousFileChannel;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Vector;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DownloadableFirmwarePackage implements FirmwarePackage {

	private static final Logger LOG = LoggerFactory.getLogger(DownloadableFirmwarePackage.class);
	private final int[] KNOWN_HEADER_VERSIONS = new int[] { 1, 2, 3, 4 };

	/**
	 * Allow/disallow indicator values in a version 1 compatibility specifier: 0 marks a firmware
	 * version incompatible, 1 marks it compatible, and any other value drops the specifier.
	 */
	private static final int INCOMPATIBLE_FIRMWARE_VERSION = 0;

	private static final int COMPATIBLE_FIRMWARE_VERSION = 1;
	/**
	 * Byte length of the signature that opens the file; the bytes are read as characters, then
	 * trimmed and upper-cased before they are matched.
	 */
	private static final int SIGNATURE_LENGTH = 16;
	private static final int PACKAGE_VERSION_LENGTH = 4;
	/**
	 * Fixed width of each board type entry in a version 1 header, and also the per-entry size
	 * checkedSize uses to bound the board count.
	 */
	private static final int BOARD_TYPE_LENGTH = 8;
	private static final int COMPATIBILITY_SPECIFIER_ALLOW_DISALLOW_INDICATOR_LENGTH = 4;
	private static final int COMPATIBILITY_FIRMWARE_VERSION_LENGTH = 4;

	private File file;

	private String signature;
	/**
	 * For version 1, the header length declared in the file; for versions 2 to 4, the byte length
	 * of the property block after the length field. Either way, getDownloadableStream skips this
	 * many bytes from the start of the file.
	 */
	private int headerLength;
	private String packageVersionTag;
	/**
	 * Version 1 fills these 4 bytes straight from the header; versions 2 to 4 replace the array
	 * with the UTF-8 bytes of the version property, so its length then varies.
	 */
	private byte packageVersion[] = new byte[PACKAGE_VERSION_LENGTH];
	private String[] compatibleBoardTypes;
	private String[] compatibleSubmodels;
	private CompatibleFirmware[] firmwareCompatibilities;
	private String[] managementClassNames;
	private String[] displayableAttributes;
	private String[] nonDisplayableAttributes;

	/**
	 * Set true when a non-zero dacStoreLimit property is present (versions 2 to 4), or when a
	 * version 1 header carries at least one non-displayable attribute.
	 */
	private boolean dacStoreLimited = false;

	private int dacStoreLimit = 0;

	/**
	 * File system creation time of the package file, formatted by DateTimeConverter; it reflects
	 * the file, not any date inside the header.
	 */
	private String creationDate;

	/**
	 * Parses the whole header before returning, so a constructed instance always holds one of the
	 * three recognised signatures. Throws FileNotDownloadableException for an unknown signature or
	 * header version, and IOException (for example EOFException) when the file ends before the
	 * fields it declares.
	 */
	public DownloadableFirmwarePackage(final File fileToWrap)
			throws IOException, FileNotFoundException, FileNotDownloadableException {
		this.file = fileToWrap;

		// Attributes are read before the file is opened, so a missing file fails here with an
		// IOException from Files.
		BasicFileAttributes fileAttributes = Files.readAttributes(file.toPath(), BasicFileAttributes.class);
		long creationTimeMillis = fileAttributes.creationTime().to(TimeUnit.MILLISECONDS);
		creationDate = DateTimeConverter.getStringFromEpochTime(creationTimeMillis);

		FileInputStream fis = null;
		BufferedInputStream bufferedStream = null;
		DataInputStream dataStream = null;
		byte[] signatureAsBytes = new byte[SIGNATURE_LENGTH];
		int headerVersion = -1;

		try {
			fis = new FileInputStream(fileToWrap);
			bufferedStream = new BufferedInputStream(fis);
			dataStream = new DataInputStream(bufferedStream);
			dataStream.readFully(signatureAsBytes);
			// DataInputStream reads the four bytes after the signature as a big-endian int.
			headerVersion = dataStream.readInt();
			this.signature = createString(signatureAsBytes);
			this.signature = this.signature.trim();
			this.signature = this.signature.toUpperCase();
			if (this.signature.equals("FIRMWARE")
					|| this.signature.equals("NVSRAM")
					|| this.signature.equals("COMBINED_CONTENT")) {
				// Each parser continues from the stream position just after the version int, so
				// the signature and version are never read twice.
				if (headerVersion == 1) {
					collectHeaderFields(dataStream);
				} else if ((headerVersion == 2) || headerVersion == 3) {
					collectHeaderProperties(dataStream);
				} else if (headerVersion == 4) {
					collectBundleHeaderProperties(dataStream);
				} else {
					FileNotDownloadableException exception = new FileNotDownloadableException(
							FileNotDownloadableReason.unknownVersion, fileToWrap.getName());
					throw exception;
				}
			} else {
				FileNotDownloadableException exception = new FileNotDownloadableException(
						FileNotDownloadableReason.invalidSignature, fileToWrap.getName());
				throw exception;
			}
		} finally {
			// Closing dataStream already closes the wrapped streams, so the later calls change
			// nothing. If opening the file failed, dataStream is null; the resulting
			// NullPointerException is swallowed here, which lets the original exception propagate.
			try {
				dataStream.close();
				bufferedStream.close();
				fis.close();
			} catch (final Exception ex) {
				// NOP
			}
		}
	}

	/**
	 * Parses a version 4 header: a length int, then that many bytes, which CfwHelperUtils turns
	 * into HeaderProperties. The board, submodel, firmware compatibility, management, DAC store
	 * and attribute fields are then taken from named maps, lists and properties.
	 */
	private void collectBundleHeaderProperties(DataInputStream dataStream) throws IOException {
		// An element length of 1 bounds the block by the file size, so a negative or oversized
		// length fails with IOException before the buffer is allocated.
		this.headerLength = checkedSize(dataStream.readInt(), 1);

		byte[] headerBits = new byte[this.headerLength];
		Map<String, String> map;
		List<String> list;
		ArrayList elements = new ArrayList<>();

		// Read the header bytes until the buffer is full or the stream ends
		int data = 0;
		// read may return fewer bytes than asked, so the loop advances by each count. At end of
		// stream it stops early, and the unread tail of headerBits stays zero.
		for (int position = 0; position < headerBits.length; position += data) {
			data = dataStream.read(headerBits, position, headerBits.length - position);
			if (data < 0) {
				break;
			}
		}

		final HeaderProperties properties = CfwHelperUtils.collectHeaderProperties(headerBits);
		this.packageVersion = properties.getProperty("version").getBytes("UTF-8");
		this.packageVersionTag = properties.getProperty("versionTag");;
		
		map = properties.getMap("compatibleBoardMap");

		for (Entry<String, String> entry : map.entrySet()) {
			// Boolean.valueOf is true only for the text "true" in any case; any other value,
			// including null, leaves the board out. Array order follows the map's iteration order.
			if (Boolean.valueOf(entry.getValue())) {
				elements.add(entry.getKey());
			}
		}
		this.compatibleBoardTypes = new String[elements.size()];
		for (int i = 0; i < this.compatibleBoardTypes.length; i++) {
			this.compatibleBoardTypes[i] = (String) elements.get(i);
		}

		map = properties.getMap("compatibleSubmodelMap");
		elements = new ArrayList<>();

		for (Entry<String, String> entry : map.entrySet()) {
			if (Boolean.valueOf(entry.getValue())) {
				elements.add(entry.getKey());
			}
		}
		this.compatibleSubmodels = new String[elements.size()];
		for (int i = 0; i < this.compatibleSubmodels.length; i++) {
			this.compatibleSubmodels[i] = (String) elements.get(i);
		}

		map = properties.getMap("compatibleFirmwareMap");
		elements = new ArrayList<>();

		// Unlike the board and submodel maps, every entry is kept here, and its value decides the
		// compatible flag.
		for (Entry<String, String> entry : map.entrySet()) {
			CompatibleFirmware firmware = new CompatibleFirmware();
			firmware.setFwVersion(entry.getKey());
			firmware.setCompatible(Boolean.valueOf(entry.getValue()));
			elements.add(firmware);
		}
		this.firmwareCompatibilities = new CompatibleFirmware[elements.size()];
		for (int i = 0; i < this.firmwareCompatibilities.length; i++) {
			this.firmwareCompatibilities[i] = (CompatibleFirmware) elements.get(i);
		}

		list = properties.getList("managementVersionList");
		this.managementClassNames = new String[list.size()];
		for (int i = 0; i < this.managementClassNames.length; i++) {
			this.managementClassNames[i] = list.get(i);
		}

		// A missing property leaves the limit at 0 and dacStoreLimited false. A value of "0" does
		// the same, and non-numeric text throws NumberFormatException.
		String element = properties.getProperty("dacStoreLimit");
		if (element != null) {
			this.dacStoreLimit = Integer.parseInt(element);
			if (this.dacStoreLimit != 0) {
				this.dacStoreLimited = true;
			}
		}

        // Get Displayable attributes list
        list = properties.getList("displayableAttributeList");
        this.displayableAttributes = new String[list.size()];

        for (int i = 0; i < this.displayableAttributes.length; i++)
        {
            this.displayableAttributes[i] = list.get(i);
        }

        // Get Non Displayable attributes list
        list = properties.getList("nonDisplayableAttributeList");
        this.nonDisplayableAttributes = new String[list.size()];

        for (int i = 0; i < this.nonDisplayableAttributes.length; i++)
        {
            this.nonDisplayableAttributes[i] = list.get(i);
        }
	}

	/**
	 * Guards a declared count before it sizes an array: each element needs at least elementLength
	 * bytes, so the count may not exceed the file length divided by elementLength. For a
	 * 1,000-byte file and elementLength 8, counts 0 to 125 pass and 126 throws IOException.
	 */
	private int checkedSize(final int count, final int elementLength) throws IOException {
		if (count < 0 || count > this.file.length() / elementLength) {
			throw new IOException("Header of file " + this.file.getName() + " declares an invalid size: " + count);
		}
		return count;
	}

	/**
	 * Maps each byte to one char without a charset. ASCII bytes come out unchanged, while bytes
	 * 0x80 to 0xFF are sign-extended, so 0x80 becomes U+FF80. The method is static because
	 * getHeaderType also uses it.
	 */
	private static String createString(byte[] bytes) {
		final StringBuffer retVal = new StringBuffer();
		for (int i = 0, length = bytes.length; i < length; ++i) {
			retVal.append((char) bytes[i]);
		}
		return retVal.toString();
	}

	private String createHexString(byte[] bytes) {

		final StringBuffer retVal = new StringBuffer();
		for (int i = 0; i < bytes.length; i++) {
			String hexVal = Integer.toHexString(bytes[i]);
			if (hexVal.length() > 1) {
				retVal.append(hexVal.substring(hexVal.length() - 2));
			} else {
				retVal.append("0" + hexVal);
			}
		}

		return retVal.toString();
	}

	@SuppressWarnings("unused")
	private byte[] createByteArrayFromHexString(String string) {
		final byte[] bytes = new byte[string.length() / 2];
		int i = 0;
		for (int pos = 0; pos < string.length(); pos += 2) {
			bytes[i] = (byte) Integer.parseInt(string.substring(pos, pos + 2), 16);
			i++;
		}
		return (bytes);
	}

	private byte[] createASCIIByteArray(String string, int length) {
		final byte[] buffer = new byte[length];
		for (int i = 0; ((i < length) && (i < string.length())); i++) {
			buffer[i] = (byte) string.charAt(i);
		}
		return buffer;
	}

	/**
	 * Parses a version 1 header, laid out as: header length; tag length and tag; 4 version bytes;
	 * board count and 8-byte board ids; specifier count and 8-byte specifiers; management names;
	 * displayable attributes; and optionally non-displayable attributes. All ints are big-endian.
	 */
	private void collectHeaderFields(DataInputStream firmwareImage) throws IOException {
		int x;
		int position;
		int packageVersionTagLength;
		int compatibleBoardTypeCount;
		byte[] packageVersionTagAsBytes;
		byte[] boardIDBytes = new byte[BOARD_TYPE_LENGTH];

		// signature, header version and header length count toward the header
		int headerLengthCount = SIGNATURE_LENGTH + 4 + 4;

		// headerLengthCount tracks the bytes consumed so far, starting at 24. With an 8-byte tag,
		// 2 boards, 1 specifier and no management names or displayable attributes, it reaches
		// 24+4+8+4+4+16+4+8+4+4 = 80. A declared headerLength of 80 then means no non-displayable
		// section is read.
		this.headerLength = firmwareImage.readInt();
		// Version Tag length is an int.
		packageVersionTagLength = checkedSize(firmwareImage.readInt(), 1);
		headerLengthCount += 4;

		packageVersionTagAsBytes = new byte[packageVersionTagLength];
		firmwareImage.readFully(packageVersionTagAsBytes);
		headerLengthCount += packageVersionTagLength;
		this.packageVersionTag = createString(packageVersionTagAsBytes);
		// trim strips leading and trailing characters at or below a space, including NUL padding.
		this.packageVersionTag = this.packageVersionTag.trim();

		//
		// Retrieve the package version.
		//
		firmwareImage.readFully(packageVersion);
		//
		// Adjust the header length field.
		//
		headerLengthCount += 4;
		//
		// Retrieve the number of compatible board types and then retrieve each one.
		//
		String boardIDString;
		// Each board id takes 8 bytes, so the count is bounded by the file length divided by 8.
		compatibleBoardTypeCount = checkedSize(firmwareImage.readInt(), BOARD_TYPE_LENGTH);
		headerLengthCount += 4;

		this.compatibleBoardTypes = new String[compatibleBoardTypeCount];
		for (x = 0; x < compatibleBoardTypeCount; x++) {
			firmwareImage.readFully(boardIDBytes);
			boardIDString = createString(boardIDBytes);
			boardIDString = boardIDString.trim();
			this.compatibleBoardTypes[x] = boardIDString;
		}
		//
		// adjust the header length field. based on the boardIDBytes readFully stmts above
		//
		headerLengthCount += BOARD_TYPE_LENGTH * compatibleBoardTypeCount;
		//
		// Read the number of compatible firmware specifiers, then for each one
		// its allow/disallow indicator and firmware version.
		//
		@SuppressWarnings("unchecked")
		final Vector compatibilities = new Vector(0, 1);

		int compatibleFirmwareSpecifiersCount;
		// This count is not passed through checkedSize; zero or a negative value reads no
		// specifiers.
		compatibleFirmwareSpecifiersCount = firmwareImage.readInt();
		headerLengthCount += 4;

		for (x = 0; x < compatibleFirmwareSpecifiersCount; x++) {
			byte[] firmwareVersionPattern;
			String firmwareVersion;
			// compatibility allow/disallow indicator
			int compatibilitySpecifierAllowIndicator;
			compatibilitySpecifierAllowIndicator = firmwareImage.readInt();
			headerLengthCount += COMPATIBILITY_SPECIFIER_ALLOW_DISALLOW_INDICATOR_LENGTH;
			// pull out the firmware version
			firmwareVersionPattern = new byte[COMPATIBILITY_FIRMWARE_VERSION_LENGTH];
			firmwareImage.readFully(firmwareVersionPattern);
			// ByteUtils turns the 4 version bytes into the string that becomes the fwVersion of a
			// kept specifier.
			firmwareVersion = ByteUtils.bytesToIntString(firmwareVersionPattern);
			headerLengthCount += COMPATIBILITY_FIRMWARE_VERSION_LENGTH;

			// The valid values for the compatibility allow/disallow
			// indicator are 1 and 0.
			// If its anything else then its something that this code
			// doesn't know how to deal with so its discarded.
			//
			if (INCOMPATIBLE_FIRMWARE_VERSION == compatibilitySpecifierAllowIndicator
					|| COMPATIBLE_FIRMWARE_VERSION == compatibilitySpecifierAllowIndicator) {
				final CompatibleFirmware compatibleFirmware = new CompatibleFirmware();

				// Indicator 1 yields compatible=true and 0 yields false.
				compatibleFirmware.setCompatible(INCOMPATIBLE_FIRMWARE_VERSION != compatibilitySpecifierAllowIndicator);
				compatibleFirmware.setFwVersion(firmwareVersion);
				compatibilities.addElement(compatibleFirmware);
			}
		}
		// With no kept specifiers the field stays null, so getFirmwareCompatibilities can return
		// null for version 1 packages.
		if (compatibilities.size() > 0) {
			this.firmwareCompatibilities = new CompatibleFirmware[compatibilities.size()];
			compatibilities.copyInto(this.firmwareCompatibilities);
		}
		// read the management application names
		int managementApplicationNamesTotalByteCount;
		// Only the sign of this total is used. When it is zero or negative, the name count and
		// names are not read and managementClassNames stays null.
		managementApplicationNamesTotalByteCount = firmwareImage.readInt();
		headerLengthCount += 4;
		if (managementApplicationNamesTotalByteCount > 0) {
			int numManagementClassNames = checkedSize(firmwareImage.readInt(), 4);
			headerLengthCount += 4;
			this.managementClassNames = new String[numManagementClassNames];
			// position is the next free array slot, and a zero-length name steps it back so later
			// names shift forward. Name lengths 5, 0 and 7 give [first, third, null], leaving one
			// trailing null per skipped name.
			for (x = 0, position = 0; x < numManagementClassNames; x++, position++) {
				byte[] managementClassNameAsBytes;
				String temp;
				int managementClassNameLength;
				managementClassNameLength = checkedSize(firmwareImage.readInt(), 1);
				headerLengthCount += 4;
				if (0 == managementClassNameLength) {
					position--;
					continue;
				}
				managementClassNameAsBytes = new byte[managementClassNameLength];
				firmwareImage.readFully(managementClassNameAsBytes);
				headerLengthCount += managementClassNameLength;
				temp = createString(managementClassNameAsBytes);
				this.managementClassNames[position] = temp.trim();
			}
		}

		// Displayable/Non-Displayable

		// read the displayable attribute list
		int attributeCount = firmwareImage.readInt();
		headerLengthCount += 4;
		if (attributeCount > 0) {
			// Each attribute needs at least its 4-byte length field, hence elementLength 4. A zero
			// or negative count leaves displayableAttributes null.
			this.displayableAttributes = new String[checkedSize(attributeCount, 4)];
			for (x = 0; x < attributeCount; x++) {
				byte[] attributeBytes;
				String temp;
				int attributeLength = checkedSize(firmwareImage.readInt(), 1);
				headerLengthCount += 4;
				attributeBytes = new byte[attributeLength];
				firmwareImage.readFully(attributeBytes);
				headerLengthCount += attributeLength;
				temp = createString(attributeBytes);
				this.displayableAttributes[x] = temp.trim();
			}
		}

		// read the non-displayable attribute list
		if (this.headerLength > headerLengthCount) {
			int nonDisplayableAttributeCount;
			nonDisplayableAttributeCount = firmwareImage.readInt();
			if (nonDisplayableAttributeCount > 0) {
				this.nonDisplayableAttributes = new String[checkedSize(nonDisplayableAttributeCount, 4)];
				this.dacStoreLimited = true;
				for (x = 0; x < nonDisplayableAttributeCount; x++) {
					byte[] nonDisplayableAttributeBytes;
					int nonDisplayableAttributeLength;
					nonDisplayableAttributeLength = checkedSize(firmwareImage.readInt(), 1);
					nonDisplayableAttributeBytes = new byte[nonDisplayableAttributeLength];
					firmwareImage.readFully(nonDisplayableAttributeBytes);
					this.nonDisplayableAttributes[x] = createString(nonDisplayableAttributeBytes).trim();
				}
				// The first non-displayable attribute holds the DAC store limit as decimal text;
				// non-numeric text throws NumberFormatException and aborts construction.
				// dacStoreLimited is already true here even if the parsed limit is 0.
				this.dacStoreLimit = Integer.parseInt(this.nonDisplayableAttributes[0]);
			}
		}
	}

	/**
	 * Parses a version 2 or 3 header: a length int, then that many bytes of gzip-compressed
	 * properties. Only the decompressed content reaches HeaderProperties, and most fields are then
	 * filled as for version 4.
	 */
	private void collectHeaderProperties( final DataInputStream firmwareImage ) throws IOException
    {
		final HeaderProperties properties = new HeaderProperties();
        
		this.headerLength = checkedSize(firmwareImage.readInt(), 1);
        
        // The compressed block is wrapped in FixedLengthInputStream with headerLength before
        // decompression. Try-with-resources closes the GZIP stream once the properties are loaded.
        try (final GZIPInputStream is =
                new GZIPInputStream(new FixedLengthInputStream(firmwareImage, this.headerLength))) {
        	properties.load(is);
        }
        
		this.packageVersion = properties.getProperty("version").getBytes("UTF-8");
		this.packageVersionTag = properties.getProperty("versionTag");;
		
		Map<String,String> map = properties.getMap("compatibleBoardMap");
		// Board and submodel lists come from CfwHelperUtils.getCompatibilityList instead of the
		// inline filter on "true" values that version 4 uses.
		this.compatibleBoardTypes = CfwHelperUtils.getCompatibilityList(map).toArray(new String[0]);
	
		map = properties.getMap("compatibleSubmodelMap");
		this.compatibleSubmodels = CfwHelperUtils.getCompatibilityList(map).toArray(new String[0]);

		map = properties.getMap("compatibleFirmwareMap");
		final ArrayList<CompatibleFirmware> compatibleFirmwares = new ArrayList<>();
		for (Entry<String, String> entry : map.entrySet())
		{
		    final CompatibleFirmware firmware = new CompatibleFirmware()
		            .setFwVersion(entry.getKey()).setCompatible(Boolean.valueOf(entry.getValue()));
		    compatibleFirmwares.add(firmware);
		}
		this.firmwareCompatibilities = new CompatibleFirmware[compatibleFirmwares.size()];
        for (int i = 0; i < this.firmwareCompatibilities.length; i++)
        {
            this.firmwareCompatibilities[i] = compatibleFirmwares.get(i);
        }
        
		List<String> list = properties.getList("managementVersionList");

		this.managementClassNames = new String[list.size()];
		for (int i = 0; i < this.managementClassNames.length; i++)
		{
			this.managementClassNames[i] = list.get(i);
		}
		
        // Same rule as version 4: only a present, non-zero numeric value sets dacStoreLimited.
        String element = properties.getProperty("dacStoreLimit");
        
        if (element != null)
        {
            this.dacStoreLimit = Integer.parseInt(element);
            if (this.dacStoreLimit != 0)
            {
                this.dacStoreLimited = true;
            }
        }
        
        // Get Displayable attributes list
        list = properties.getList("displayableAttributeList");
        this.displayableAttributes = new String[list.size()];

        for (int i = 0; i < this.displayableAttributes.length; i++)
        {
            this.displayableAttributes[i] = list.get(i);
        }
        
        // Get Non Displayable attributes list
        list = properties.getList("nonDisplayableAttributeList");
        this.nonDisplayableAttributes = new String[list.size()];

        for (int i = 0; i < this.nonDisplayableAttributes.length; i++)
        {
            this.nonDisplayableAttributes[i] = list.get(i);
        }
    }

	/**
	 * Relies on the signature having been trimmed and upper-cased in the constructor; combined
	 * content packages count as firmware images too.
	 */
	public boolean containsFirmwareImage() {
		boolean containsFirmwareImage = false;
		if (this.signature.equals("FIRMWARE")
				|| this.signature.equals("COMBINED_CONTENT")) {
			containsFirmwareImage = true;
		}
		return containsFirmwareImage;
	}

	public boolean containsNVSRAMImage() {
		boolean containsNVSRAMImage = false;
		if (this.signature.equals("NVSRAM")) {
			containsNVSRAMImage = true;
		}
		return containsNVSRAMImage;
	}

	/**
	 * A non-null array is returned as a fixed-size list backed by the field, so set() on it
	 * changes this package, while add() or remove() throw UnsupportedOperationException. The null
	 * case yields a new, empty, modifiable list.
	 */
	public List<String> getCompatibleBoardTypes() {
		if (this.compatibleBoardTypes != null) {
			return Arrays.asList(this.compatibleBoardTypes);
		} else {
			return new ArrayList<>();
		}
	}

	public List<String> getCompatibleSubmodels() {
		if (this.compatibleSubmodels != null) {
			return Arrays.asList(this.compatibleSubmodels);
		} else {
			return new ArrayList<>();
		}
	}

	/**
	 * Returns the internal array itself, which is null for a version 1 header without valid
	 * specifiers.
	 */
	public CompatibleFirmware[] getFirmwareCompatibilities() {
		return this.firmwareCompatibilities;
	}

	/**
	 * Null only for version 1 headers whose management byte total was zero or negative.
	 */
	public List<String> getManagementClassNames() {
		if (this.managementClassNames != null) {
			return Arrays.asList(this.managementClassNames);
		} else {
			return new ArrayList<>();
		}
	}

	@Override
	public String getVersion() {
		// The stored bytes go through three ByteUtils steps: to hex text, from hex back to
		// characters, then version formatting. For version 1 these are the 4 raw header bytes; for
		// later versions they are the UTF-8 bytes of the version property.
		String versionStr = ByteUtils.getHexString(this.packageVersion);
		versionStr = ByteUtils.handleVersionString(ByteUtils.hexStringToCharString(versionStr));
		return versionStr;
	}

	@Override
	public FirmwarePackageType getFirmwareType() {

		// Exact matches suffice because the constructor normalised the signature. Because the
		// constructor also rejects every other signature, unknown is never returned for a
		// constructed instance.
		if ("FIRMWARE".equals(this.signature))
			return FirmwarePackageType.controller;
		else if ("COMBINED_CONTENT".equals(this.signature))
			return FirmwarePackageType.bundle;
		else if (this.containsNVSRAMImage())
			return FirmwarePackageType.nvsram;
		else
			return FirmwarePackageType.unknown;
	}

	@Override
	public FirmwarePackageMetadata getPackageMetadata() {
		return null;
	}

	public String getCreationDate() {
		return this.creationDate;
	}

	public byte[] getFirmwareVersionAsBytes() {
		return this.packageVersion;
	}

	@Override
	public InputStream getDownloadableStream() throws IOException {

		// Returns a stream positioned after the first headerLength bytes; the caller owns it and
		// must close it. Only a negative skip result is logged. On an IOException the stream is
		// closed before the exception is rethrown.
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(this.file);
			final long skipped = fis.skip(this.headerLength);
			if (skipped < 0) {
				LOG.warn("Unable to skip the header length when reading file=[{}].", this.file);
			}
		} catch (final IOException e) {
			if (fis != null) {
				try {
					fis.close();
				} catch (final Exception ex) {
					// NOP
				}
			}
			throw e;
		}

		return fis;
	}

	@Override
	public int getDownloadableStreamLength() {
		// The payload size is the file size minus headerLength, narrowed to int; for example, a
		// 10,000-byte file with a 512-byte header gives 9,488.
		return (int) (this.file.length() - this.headerLength);
	}

	@Override
	public int getHeaderLength() {
		return this.headerLength;
	}

	@Override
	public AsynchronousFileChannel getFileChannel() throws IOException {

		// Opens a new read-only channel over the whole file, header included, on each call; the
		// caller must close it.
		return AsynchronousFileChannel.open(this.file.toPath(), StandardOpenOption.READ);
	}

	public String[] getDisplayableAttributes() {
		return this.displayableAttributes;
	}

	String[] getNonDisplayableAttributes() {
		return this.nonDisplayableAttributes;
	}

	public int getDacStoreLimit() {
		return this.dacStoreLimit;
	}

	/**
	 * Classifies a file from its 16-byte signature alone, without reading the header version or
	 * parsing the header, so it can succeed where the constructor would throw. A file shorter than
	 * 16 bytes throws EOFException, and any other signature yields unknown.
	 */
	public static FirmwarePackageType getHeaderType(final Path pathToFile) throws IOException {

		FirmwarePackageType type = FirmwarePackageType.unknown;
		File file = pathToFile.toFile();

		FileInputStream fis = null;
		BufferedInputStream bufferedStream = null;
		DataInputStream dataStream = null;

		try {
			byte[] signatureAsBytes = new byte[SIGNATURE_LENGTH];
			fis = new FileInputStream(file);
			bufferedStream = new BufferedInputStream(fis);
			dataStream = new DataInputStream(bufferedStream);
			dataStream.readFully(signatureAsBytes);
			String signature = createString(signatureAsBytes);
			signature = signature.trim();
			signature = signature.toUpperCase();
			if (signature.equals("FIRMWARE")) {
				type = FirmwarePackageType.controller;
			} else if (signature.equals("NVSRAM")) {
				type = FirmwarePackageType.nvsram;
			} else if (signature.equals("COMBINED_CONTENT")) {
				type = FirmwarePackageType.bundle;
			} else {
				type = FirmwarePackageType.unknown;
			}

		} finally {
			try {
				dataStream.close();
				bufferedStream.close();
				fis.close();
			} catch (final Exception ex) {
				// NOP
			}
		}
		return type;

	}

	public boolean isDacStoreLimited() {
		return this.dacStoreLimited;
	}

	@Override
	public Path getFileSystemPath() {
		return this.file.toPath();
	}
}

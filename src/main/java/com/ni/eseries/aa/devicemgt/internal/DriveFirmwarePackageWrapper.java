/*
 * Reads the fixed-layout header of a drive firmware download package when an instance is built,
 * and keeps the parsed vendor, model, firmware revision and compatible-revision list for the
 * getters. The constructor calls readPackageHeader, so every getter reflects the header as soon as
 * construction succeeds. A model that starts with "@" marks the package as an ATA translator, and
 * its values go to the interposer fields instead of the drive fields. The static signature check
 * tests raw bytes without opening a file, and main prints the header summary of files named on the
 * command line.
 */
package com.ni.eseries.aa.devicemgt.internal;

import com.ni.eseries.aa.devicemgt.model.exceptions.ExceptionTypes;
import com.ni.eseries.aa.devicemgt.model.exceptions.SanModelException;
import com.ni.eseries.aa.restapi.RestapiUtilities;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DriveFirmwarePackageWrapper {

	/**
	 * Byte widths of the header fields in file order. Summing them up to the compatible count
	 * (32+4+4+4+4+16+40+8+4+32+4) places the compatible-revision table at byte 152.
	 */
	private static final int SIGNATURE_LENGTH = 32;
	private static final int HEADER_VERSION_LENGTH = 4;
	private static final int HEADER_SIZE_LENGTH = 4;
	private static final int FILE_SIZE_LENGTH = 4;
	private static final int FILE_CRC_LENGTH = 4;
	private static final int DRIVE_VENDOR_LENGTH = 16;
	private static final int DRIVE_MODEL_LENGTH = 40;
	private static final int FW_REVISION_LENGTH = 8;
	private static final int ACTION_COUNT_LENGTH = 4;
	private static final int RESERVED_LENGTH = 32;
	private static final int COMPATIBLE_COUNT_LENGTH = 4;
	private static final int COMPATIBLE_REVISION_LENGTH = 8;

	/**
	 * Any other header version is rejected as an invalid package.
	 */
	private static final int HEADER_VERSION = 1;

	/**
	 * Leading model character that marks an ATA translator package; it is stripped from the stored
	 * interposer model.
	 */
	private static final String AT_SIGN_CHARACTER = "@";
	private static final String DRIVE_DOWNLOAD_PACKAGE_SIGNATURE = "Drive_Download_File_Header";
	private String m_DriveVendor = "";
	private String m_InterposerVendor = "";
	private String m_DriveModel = "";
	private String m_InterposerModel = "";
	private String m_FWRevision = "";
	/**
	 * Filled for drive packages; for ATA translator packages it is set to null and the list moves
	 * to m_CompatibleProductRevLevels.
	 */
	private String m_CompatibleFWRevisions[];
	/**
	 * Only assigned for ATA translator packages, so it stays null for plain drive packages.
	 */
	private String m_CompatibleProductRevLevels[];

	private String m_PackageName = "";
	private String m_Model = "";
	private String m_Vendor = "";

	private File m_FileToWrap;
	private String m_Signature = "";
	/**
	 * Size taken from the header field, not from the length of the file on disk.
	 */
	private int m_FileSize = 0;

	private boolean m_IsDrivePackage = false;
	private boolean m_IsAtaTranslatorPackage = false;

	/**
	 * Set to 0 when the signature matches; no other value is assigned here.
	 */
	private int m_downloadStartOffset = 0;

	/**
	 * A file with a bad signature, an unexpected header version, an out-of-range compatible count
	 * or a read failure fails construction through SanModelException.
	 */
	public DriveFirmwarePackageWrapper(File driveFirmware)
			throws IOException, FileNotFoundException, SanModelException {
		m_FileToWrap = driveFirmware;
		m_PackageName = m_FileToWrap.getName();
		readPackageHeader();
	}

	public String getInterposerVendor() {
		return m_InterposerVendor;
	}

	public String getDriveVendor() {
		return m_DriveVendor;
	}

	public String getInterposerModel() {
		return m_InterposerModel;
	}

	public String getDriveModel() {
		return m_DriveModel;
	}

	public String getFirmwareRevision() {
		return m_FWRevision;
	}

	public String[] getCompatibleFWRevisions() {
		return m_CompatibleFWRevisions;
	}

	public String[] getCompatibleProductRevLevels() {
		return m_CompatibleProductRevLevels;
	}

	public String getPackageName() {
		return m_PackageName;
	}

	public boolean isDrivePackage() {
		return m_IsDrivePackage;
	}

	public File getFileToWrap() {
		return m_FileToWrap;
	}

	public boolean isATATranslatorPackage() {
		return m_IsAtaTranslatorPackage;
	}

	public int getDownloadStartOffset() {
		return m_downloadStartOffset;
	}

	/**
	 * Reads information from the package file header
	 * 
	 * @throws IOException
	 * @throws SanModelException
	 */
	private void readPackageHeader() throws IOException, SanModelException {
		// Left null until opened, so the finally block can close whatever was created.
		FileInputStream fileInputStream = null;
		BufferedInputStream bufferedStream = null;
		DataInputStream dataStream = null;

		byte[] signatureAsBytes = new byte[SIGNATURE_LENGTH];
		byte[] tempBuffer = null;
		int compatibleCount = 0;
		int headerVersion = 0;

		try {
			fileInputStream = new FileInputStream(m_FileToWrap);
			bufferedStream = new BufferedInputStream(fileInputStream);
			dataStream = new DataInputStream(bufferedStream);

			// A file shorter than 32 bytes makes readFully throw EOFException, which the
			// IOException handler reports as an access error rather than an invalid package.
			dataStream.readFully(signatureAsBytes);

			m_Signature = RestapiUtilities.getString(signatureAsBytes);
			m_Signature = m_Signature.trim();

			// Currently only looking for Drive FW.
			if (m_Signature.equalsIgnoreCase(DRIVE_DOWNLOAD_PACKAGE_SIGNATURE)) {
				m_IsDrivePackage = true;
				m_downloadStartOffset = 0;

				// Check the header version to be valid.
				tempBuffer = new byte[HEADER_VERSION_LENGTH];
				dataStream.readFully(tempBuffer);
				headerVersion = RestapiUtilities.getIntForBytes(tempBuffer);

				if (headerVersion != HEADER_VERSION) {
					SanModelException.mkAndThrowDevlibException(
							ExceptionTypes.driveFirmwareFileNotValid, null, m_FileToWrap.getName());
				}

				// The header-size field is skipped unread; parsing relies on the fixed field
				// widths instead.
				dataStream.skipBytes(HEADER_SIZE_LENGTH);

				// Signature and header version have been validated read the
				// file size.
				tempBuffer = new byte[FILE_SIZE_LENGTH];
				dataStream.readFully(tempBuffer);
				m_FileSize = RestapiUtilities.getIntForBytes(tempBuffer);

				dataStream.skipBytes(FILE_CRC_LENGTH);

				tempBuffer = new byte[DRIVE_VENDOR_LENGTH];
				dataStream.readFully(tempBuffer);
				m_Vendor = RestapiUtilities.getString(tempBuffer).trim();

				tempBuffer = new byte[DRIVE_MODEL_LENGTH];
				dataStream.readFully(tempBuffer);
				m_Model = RestapiUtilities.getString(tempBuffer).trim();
				// For a model field "@ABC" the interposer model becomes "ABC" and the vendor is
				// copied to the interposer vendor, leaving the drive model and vendor empty.
				if (m_Model.startsWith(AT_SIGN_CHARACTER)) {
					m_IsAtaTranslatorPackage = true;
					m_IsDrivePackage = false;
					m_InterposerModel = m_Model.substring(1, m_Model.length());
					m_InterposerVendor = m_Vendor;
				} else {
					m_DriveModel = m_Model;
					m_DriveVendor = m_Vendor;
				}

				tempBuffer = new byte[FW_REVISION_LENGTH];
				dataStream.readFully(tempBuffer);
				m_FWRevision = RestapiUtilities.getString(tempBuffer).trim();

				// Action count and reserved bytes are skipped so the next read lands on the
				// compatible count at byte 148.
				dataStream.skipBytes(ACTION_COUNT_LENGTH);

				dataStream.skipBytes(RESERVED_LENGTH);

				tempBuffer = new byte[COMPATIBLE_COUNT_LENGTH];
				dataStream.readFully(tempBuffer);
				compatibleCount = RestapiUtilities.getIntForBytes(tempBuffer);

				// Each compatible revision occupies a fixed-size entry in the file.
				if (compatibleCount < 0
						|| compatibleCount > m_FileToWrap.length() / COMPATIBLE_REVISION_LENGTH) {
					SanModelException.mkAndThrowDevlibException(
							ExceptionTypes.driveFirmwareFileNotValid, null, m_FileToWrap.getName());
				}

				m_CompatibleFWRevisions = new String[compatibleCount];
				for (int i = 0; i < compatibleCount; i++) {
					tempBuffer = new byte[COMPATIBLE_REVISION_LENGTH];
					dataStream.readFully(tempBuffer);
					m_CompatibleFWRevisions[i] = RestapiUtilities.getString(tempBuffer).trim();
				}
				
				// ATA translator packages list compatible product revision levels in the same
				// table, so the array is moved and the firmware revision array cleared.
				if (m_IsAtaTranslatorPackage) {
					m_CompatibleProductRevLevels = m_CompatibleFWRevisions;
					m_CompatibleFWRevisions = null;
				}
			}

			else {
				SanModelException.mkAndThrowDevlibException(
						ExceptionTypes.driveFirmwareFileNotValid, null, m_FileToWrap.getName());
			}
		}

		catch (IOException e) {
			SanModelException.mkAndThrowDevlibException(
					ExceptionTypes.driveFirmwareFileAccessError, e, m_FileToWrap.getName());
		} finally {
			// Exceptions while closing are swallowed, including a NullPointerException when
			// opening the file failed and the streams are still null.
			try {
				dataStream.close();
				bufferedStream.close();
				fileInputStream.close();
			} catch (Exception x) {
			}
		}

	}

	public static boolean checkForDriveFirmwareSignature(byte[] bytesToCheck) {
		// copyOfRange pads with zero bytes when the input is shorter than 32 bytes; the result is
		// trimmed and compared case-insensitively, as readPackageHeader does.
		byte[] signatureAsBytes = Arrays.copyOfRange(bytesToCheck, 0, SIGNATURE_LENGTH);
		String signature = RestapiUtilities.getString(signatureAsBytes);
		signature = signature.trim();
		return signature.equalsIgnoreCase(DRIVE_DOWNLOAD_PACKAGE_SIGNATURE);
	}

	public int getFileSize() {
		return m_FileSize;
	}

	/**
	 * Prints the header information of the given package files.
	 *
	 * @param argv
	 */
	public static void main(String[] argv) {

		String dir = null;
		String suffix = ".dlp";
		List<String> files = new ArrayList<>();

		// "-d" and "-s" take the next argument only when one follows; a trailing "-d" or "-s" is
		// kept as a file name.
		for (int i = 0; i < argv.length; i++) {
			if (argv[i].equals("-d") && i < (argv.length - 1)) {
				i++;
				dir = argv[i];
			} else if (argv[i].equals("-s") && i < (argv.length - 1)) {
				i++;
				suffix = argv[i];
			} else {
				files.add(argv[i]);
			}
		}

		// Exit code 1 for missing arguments; code 2 below means the directory or a file could not
		// be used.
		if (dir == null && files.size() == 0) {
			System.err.println("Usage: [-s <suffix>] (-d <directory> | < file>...) ");
			System.exit(1);
		}

		if (dir != null) {
			File d = new File(dir);
			if (d.isDirectory()) {
				final String fileSuffix = suffix;
				// Only names ending in the suffix are kept; the default is ".dlp".
				String filesIndir[] = d.list(new FilenameFilter() {
					@Override
					public boolean accept(File dir, String name) {
						return name.endsWith(fileSuffix);
					}
				});
				if (filesIndir != null && filesIndir.length > 0) {
					for (String fd : filesIndir) {
						// Directory matches are added after any files named explicitly, so both
						// are processed in one run.
						files.add(d + File.separator + fd);
					}
				} else {
					System.err.println("The directory '" + dir + "' doesn't contain any files ending with "
							+ suffix);
				}
			} else {
				System.err.println("The argument '" + dir + "' is not a directory");
				System.exit(2);
			}
		}

		for (String name : files) {
			File f = new File(name);
			// An unreadable file ends the run with exit code 2, while a parse failure is printed
			// and the loop moves on.
			if (f.canRead()) {
				try {
					DriveFirmwarePackageWrapper dfw = new DriveFirmwarePackageWrapper(f);
					// For ATA translator packages the Model and Vendor columns print empty,
					// because those values are stored in the interposer fields.
					System.out.println("Firmware " + f.getName() + " --   Model:" + dfw.getDriveModel() +
							"  Vendor:" + dfw.getDriveVendor() + "  Revision:" + dfw.getFirmwareRevision() + "  Package:" +
							dfw.getPackageName() + "  ATA Translator:" + ((dfw.isATATranslatorPackage() ? "Yes" : "No")) + "  DrivePackage:" +
							((dfw.isDrivePackage() ? "Yes" : "No")));
				} catch (Exception ex) {
					System.err.println("Caught exception:" + ex);
				}
			} else {
				System.err.println("File not found or not readable");
				System.exit(2);
			}

		}
	}

}

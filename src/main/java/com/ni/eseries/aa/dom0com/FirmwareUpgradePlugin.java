package com.ni.eseries.aa.dom0com;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

/**
 * Java side of the native firmware upgrade plugin.  The native methods
 * are expected to be called from a single thread in the proper sequence.
 */
public class FirmwareUpgradePlugin implements FilePackagingConstants {

	/*
	 * Library loaded by default when no path is given
	 */
	private String m_NativeLibrary = "native/jniTest/x64/Debug/jniPlugin";

	/**
	 * STATUS codes are 0 and 1. Disposition codes start at 40 and domain codes at 50, so the three
	 * sets never overlap.
	 */
	public static final int STATUS_OK = 0;

	public static final int STATUS_FAIL = 1;

	// ----------------------------
	// static constants
	// used to indicate the name of the specific file extracted from the rpm
	// ----------------------------
	public static final int FILE_DISPOSITION_NAME_UNKNOWN = 40;

	public static final int FILE_DISPOSITION_EOS = 41;

	public static final int FILE_DISPOSITION_DOWNLOAD_MANAGER = 42;

	public static final int FILE_DISPOSITION_SKIP = 43;

	// ----------------------------
	// static constants
	// used to indicate the domain type
	// ----------------------------
	public static Map<String, Integer> DOMAIN_TYPES = new HashMap<String, Integer>();

	static {
		DOMAIN_TYPES.put(FILE_DOMAIN_EOS, FirmwareUpgradePlugin.DOMAIN_TYPE_EOS);
		DOMAIN_TYPES.put(FILE_DOMAIN_DOM0, FirmwareUpgradePlugin.DOMAIN_TYPE_DOM0);
	}

	public static final int DOMAIN_TYPE_EOS = 50;

	public static final int DOMAIN_TYPE_DOM0 = 51;

	private boolean m_LibLoaded = false;

	public FirmwareUpgradePlugin() {
	}

	/**
	 * Replaces the default library name for this instance only.
	 */
	public FirmwareUpgradePlugin(String pathToNativeLib) {
		this.m_NativeLibrary = pathToNativeLib;
	}

	/**
	 * Native calls share state and must come from one thread, in sequence.
	 */
	public native int prepareForDownload();

	public native ByteBuffer allocBuffer() throws UpgradeException;

	public native void freeBuffer(ByteBuffer buffer) throws UpgradeException;

	/*
	 * 
	 * @param activatePkgByGoodPkg0 1 indicates activate the package 0 indicates not to activate the package
	 */
	public native int getFileDisposition(String fileName, String domain,
			String pkgName, int pkgSize, long activatePkgByGoodPkg0)
			throws UpgradeException;

	/**
	 * @param buffer contains upto a chunk size fragment of the file
	 * @param chunkOffset start offset of the chunk in the file
	 * @param chunkLength length of valid bytes in the specified buffer
	 * @param last true if this is the final chunk
	 */
	public native void sendChunk(ByteBuffer buffer, long chunkOffset,
			long chunkLength, boolean last) throws UpgradeException;

	public native void completeDownload() throws UpgradeException;

	/**
	 * Aborts the download of the current package and
	 * frees all resources allocated by the download process.   
	 */
	public native void abortDownload() throws UpgradeException;

	/**
	 * System.loadLibrary takes a library name and adds the platform prefix and suffix.
	 * UnsatisfiedLinkError reaches the caller unchanged.
	 */
	public void loadNativeLib() throws Exception {
		if (m_LibLoaded) {
			return;
		}
		try {
			System.loadLibrary(m_NativeLibrary);
		} catch (UnsatisfiedLinkError e) {
			throw e;
		} catch (Exception x) {
			throw x;
		}
	}
}

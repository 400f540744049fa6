/*
 * Holds shared constants: file and domain names for firmware packages, a protocol version, a
 * transfer buffer size, two download-manager port numbers and a date pattern; fields in an
 * interface are implicitly public, static and final.
 */
package com.ni.eseries.aa.dom0com;

/**
 * Constants shared by the firmware packaging and download manager communication.
 */
public interface FilePackagingConstants {
	
	public final static String FILE_NAME_METADATA = "metadata";

    public final static String FILE_NAME_LINUX = "linux";

    public final static String FILE_NAME_CFW = "cfw";

    public final static String FILE_NAME_NVSRAM = "nvsram";

    public final static String FILE_NAME_JVM = "jvm";

    public final static String FILE_NAME_SAM = "sam";

    public final static String FILE_DOMAIN_EOS = "eos";

    public final static String FILE_DOMAIN_DOM0 = "dom0";
    
    public final static String protocolVersion = "1";
    
    /**
     * 8 * 1024 = 8192 bytes per transfer buffer.
     */
    public final static int xferBufferSize = 8 * 1024;
    
    public final static int dlmgrCommandPort = 53162;
    
    public final static int dlmgrEventPort = 53172;
    
    public final static String dateFormat = "MM/dd/yyyy HH:mm:SS";
    
}

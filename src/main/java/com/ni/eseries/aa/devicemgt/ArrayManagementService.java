/*
 * Provides the management operations a client runs against one storage array: identification
 * lights, feature packs and features, disk-encryption lock keys, external key management,
 * controller and Ethernet network settings, and array-wide cache, media-scan and load-balancing
 * settings. Most methods follow one pattern. They build a descriptor, take an FTClient from the
 * device's connection pool, call a named remote procedure, turn any non-ok ReturnCode into an
 * exception, and for changes call device.requestAndWaitForUpdate so the cached graph reflects the
 * change before returning. Identification requests for volumes and volume groups are resolved
 * through the device graph down to drive references. Network changes are sent through the other
 * controller when one exists, with a raised retry count.
 */
package com.ni.eseries.aa.devicemgt;

import com.google.common.base.Charsets;
import com.google.common.collect.Maps;
import com.ni.eseries.aa.devicemgt.connection.FTClient;
import com.ni.eseries.aa.devicemgt.externalkeymgt.EkmsEnableDisableType;
import com.ni.eseries.aa.devicemgt.model.PasswordStatus;
import com.ni.eseries.aa.devicemgt.model.exceptions.ExceptionTypes;
import com.ni.eseries.aa.devicemgt.model.exceptions.InvalidParameterException;
import com.ni.eseries.aa.devicemgt.model.exceptions.SanModelException;
import com.ni.eseries.aa.restapi.beans.EKMSCommunicationResponse;
import com.ni.eseries.aa.restapi.beans.EnableExternalKeyServerRequest;
import com.ni.eseries.aa.restapi.beans.ExternalKeyManagerCSR;
import com.ni.eseries.aa.restapi.beans.ManagementConfigurationRequest;

import devmgr.api.model.ThinVolumeEx;
import devmgr.api.model.VolumeEx;
import devmgr.api.model.VolumeGroupEx;
import devmgr.api.security.SymbolSecurity;
import devmgr.api.symbol.AutoLoadBalancingControlDescriptor;
import devmgr.api.symbol.BundleKey;
import devmgr.api.symbol.CacheMirroringProtectionInformationDescriptor;
import devmgr.api.symbol.Capability;
import devmgr.api.symbol.Controller;
import devmgr.api.symbol.ControllerChangeableProperties;
import devmgr.api.symbol.ControllerPropertiesUpdateDescriptor;
import devmgr.api.symbol.DnsAcquisitionDescriptor;
import devmgr.api.symbol.Drive;
import devmgr.api.symbol.DriveRefList;
import devmgr.api.symbol.EthernetInterfaceChangeableProperties;
import devmgr.api.symbol.EthernetInterfacePropertiesUpdateDescriptor;
import devmgr.api.symbol.EthernetSpeedSetting;
import devmgr.api.symbol.ExternalKMSEndpoint;
import devmgr.api.symbol.ExternalKMSParametersSetDescriptor;
import devmgr.api.symbol.FeatureId;
import devmgr.api.symbol.FeatureKey;
import devmgr.api.symbol.FeatureState;
import devmgr.api.symbol.IpAddressType;
import devmgr.api.symbol.IpConfigState;
import devmgr.api.symbol.IpV4ConfigMethod;
import devmgr.api.symbol.IpV6AddressData;
import devmgr.api.symbol.IpV6AddressState;
import devmgr.api.symbol.IpV6AddressType;
import devmgr.api.symbol.IpV6ConfigMethod;
import devmgr.api.symbol.IpV6RouterAddressState;
import devmgr.api.symbol.IpVxAddress;
import devmgr.api.symbol.KMSCertificateFileInstallDescriptor;
import devmgr.api.symbol.KMSCertificateFileRetrieveDescriptor;
import devmgr.api.symbol.KMSCertificateFileReturn;
import devmgr.api.symbol.KMSCertificateFileType;
import devmgr.api.symbol.KMSClientCSRDescriptor;
import devmgr.api.symbol.KeyIDInfo;
import devmgr.api.symbol.LockKeyBlob;
import devmgr.api.symbol.NetworkAddress;
import devmgr.api.symbol.NetworkAddressType;
import devmgr.api.symbol.NtpAcquisitionDescriptor;
import devmgr.api.symbol.ProductCapability;
import devmgr.api.symbol.ProductCapabilityList;
import devmgr.api.symbol.ReturnCode;
import devmgr.api.symbol.SACacheParamsUpdateDescriptor;
import devmgr.api.symbol.StorageArray;
import devmgr.api.symbol.TrayRefList;
import devmgr.api.symbol.WrappedLockKey;
import devmgr.api.symbol.WrappedLockKeyReturn;
import devmgr.api.symbolutils.ByteUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import javax.xml.bind.DatatypeConverter;

/**
 * Relies on the inherited device field for the connection pool, graph, password and update
 * requests, and on the inherited getClient and checkResult helpers.
 */
public class ArrayManagementService extends AbstractSymbolService {

	/**
	 * Remote procedure name shared by the remote-access, DNS, NTP and gateway setters, which
	 * differ only in which ControllerChangeableProperties fields they fill.
	 */
	public static final String SYM_SET_CONTROLLER_PROPERTIES = "setControllerProperties";
	/**
	 * Applied only to the gateway and Ethernet interface calls, the two that change a controller's
	 * network settings through a connection chosen by getAlternateControllerRef.
	 */
	private static final int NETWORK_SETTINGS_RETRY_COUNT = 5;

	public ArrayManagementService(StorageDevice device) {
		super(device);
	}

	/**
	 * Start the identification function on a channel.
	 * 
	 * @param ctrl
	 */
	public void startChannelIdentification(int ctrl) throws Exception {
		// Each call takes its own connection, and try-with-resources closes it on every exit,
		// including when the return-code check raises an exception.
		try (FTClient client = device.getConPool().getFTClient()) {
			ReturnCode rc = (ReturnCode) client.call("startChannelIdentification", ctrl);
			if (rc != ReturnCode.ok) {
				SanModelException.makeAndThrowSymbolException(rc);
			}
		}
	}

	/**
	 * Sends one identification request for the given drives after dropping those whose graph
	 * status is unresponsive or removed.
	 */
	public void startDriveIdentification(List<String> driveReferences) throws Exception {

		// Skip drives that are unresponsive or removed.
		List<String> validDrives = new ArrayList<>(driveReferences.size());

		// The loop runs over the graph's drives, not over the input list. A reference with no
		// matching drive is dropped, and repeated input references produce one entry. For example,
		// input [A, A, B] where B is removed gives [A].
		for (Drive d : device.getGraphOrThrow().getDrive()) {

			if (driveReferences.contains(d.getDriveRef())) {
				switch (d.getStatus()) {
				case unresponsive:
				case removed:
					break;
				default:
					validDrives.add(d.getDriveRef());
					break;
				}
			}
		}

		// The request is sent even when every drive was filtered out, in which case the
		// drive-reference array is empty.
		try (FTClient client = device.getConPool().getFTClient()) {
			DriveRefList refList = new DriveRefList();
			refList.setDriveRef(validDrives.toArray(new String[validDrives.size()]));

			ReturnCode rc = (ReturnCode) client.call("startDriveIdentification", refList);
			if (rc != ReturnCode.ok) {
				SanModelException.makeAndThrowSymbolException(rc);
			}
		}
	}

	/**
	 * Unlike startDriveIdentification, tray references are passed through without any check
	 * against the graph.
	 */
	public void startTrayIdentification(List<String> trayReferences) throws Exception {
		try (FTClient client = device.getConPool().getFTClient()) {
			TrayRefList trayRefs = new TrayRefList();
			trayRefs.setTrayRef(trayReferences.toArray(new String[trayReferences.size()]));
			ReturnCode rc = (ReturnCode) client.call("startTrayIdentification", trayRefs);
			if (rc != ReturnCode.ok) {
				SanModelException.makeAndThrowSymbolException(rc);
			}
		}
	}

	public void startStorageArrayIdentification() throws Exception {
		try (FTClient client = device.getConPool().getFTClient()) {
			// The procedure takes no argument, so null is sent as the payload.
			ReturnCode rc = (ReturnCode) client.call("startSAIdentification", null);
			if (rc != ReturnCode.ok) {
				SanModelException.makeAndThrowSymbolException(rc);
			}
		}
	}

	public void stopIdentification() throws Exception {
		try (FTClient client = device.getConPool().getFTClient()) {
			// Takes no target, so it applies to whatever identification the earlier start calls
			// began.
			ReturnCode rc = (ReturnCode) client.call("stopIdentification", null);
			if (rc != ReturnCode.ok) {
				SanModelException.makeAndThrowSymbolException(rc);
			}
		}
	}

	/**
	 * Resolves a volume group by reference or world-wide name and starts identification on the
	 * drives that currently belong to it.
	 */
	public void startVolumeGroupIdentification(String uid) throws Exception {

		VolumeGroupEx targetVg = null;
		// The first group whose reference or world-wide name equals uid is used, so either
		// identifier form is accepted.
		for (VolumeGroupEx vge : device.getGraphOrThrow().getVolumeGroup()) {
			if (vge.getVolumeGroupRef().equals(uid) || vge.getWorldWideName().equals(uid)) {
				targetVg = vge;
				break;
			}
		}

		if (targetVg == null) {
			// An unknown group raises an invalidReference exception that carries the "VolumeGroup"
			// label and the uid that was looked up.
			throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.invalidReference, null,
					"VolumeGroup", uid);
		}

		// Build a list of drives to blink
		List<String> refs = new ArrayList<>();
		for (Drive d : device.getGraphOrThrow().getDrive()) {
			// Membership uses the drive's current volume group reference. The list is then
			// filtered again by startDriveIdentification, so unresponsive or removed members are
			// skipped.
			if (d.getCurrentVolumeGroupRef().equals(targetVg.getVolumeGroupRef())) {
				refs.add(d.getDriveRef());
			}
		}

		startDriveIdentification(refs);
	}

	/**
	 * Lights the drives behind the given volumes by mapping each volume, standard or thin, to its
	 * volume group and identifying each group.
	 */
	public void startVolumeIdentification(List<String> volREfereces) throws Exception {

		// find VG refs
		Set<String> vgREfs = new HashSet<>();
		for (String s : volREfereces) {
			// Unlike the group lookup, this uses getGraph rather than getGraphOrThrow. A reference
			// that matches no volume adds nothing and raises no error.
			for (VolumeEx v : device.getGraph().getVolume()) {
				if (v.getVolumeRef().equals(s)) {
					vgREfs.add(v.getVolumeGroupRef());
					break;
				}
			}
			// Thin volumes are searched for the same reference as well, without breaking early, so
			// a reference found in both lists contributes both group references.
			for (ThinVolumeEx tv : device.getGraph().getHighLevelVolBundle().getThinVolume()) {
				if (tv.getId().equals(s)) {
					vgREfs.add(tv.getVolumeGroupRef());
				}
			}
		}

		for (String s : vgREfs) {
			// Each group goes through startVolumeGroupIdentification, which issues its own
			// startDriveIdentification call and connection. A group reference that matches no
			// group raises invalidReference.
			startVolumeGroupIdentification(s);
		}

	}

	public List<ProductCapability> getProductCapabilities() throws Exception {

		List<ProductCapability> ret;
		try (FTClient client = device.getConPool().getFTClient()) {
			// A null reply is reported as objectNotFound, while a reply whose capability array is
			// null yields an empty list.
			ProductCapabilityList pcl = (ProductCapabilityList) client.call("getProductCapabilities", null);
			if (pcl == null) {
				throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.objectNotFound, null);
			}
			// Arrays.asList returns a fixed-size view over the reply's array, so callers cannot
			// add to or remove from the non-empty result.
			ret = pcl.getProductCapabilities() != null ? Arrays.asList(pcl.getProductCapabilities()) : new ArrayList<>();
		}

		return ret;
	}

	public void setStorageArrayName(String name) throws Exception {

		try (FTClient client = device.getConPool().getFTClient()) {
			ReturnCode rc = (ReturnCode) client.call("setSAUserLabel", name);
			if (rc != ReturnCode.ok) {
				SanModelException.makeAndThrowSymbolException(rc);
			}
			// The update is awaited inside the try block, so the connection stays open until the
			// refreshed graph is available. The same order is used by the other setters that
			// follow.
			device.requestAndWaitForUpdate();
		}
	}

	public void enableFeaturePack(BundleKey key) throws Exception {
		try (FTClient client = device.getConPool().getFTClient()) {
			// Applies a bundle key to unlock a feature pack. removeBundleKeys below takes no
			// argument and removes them.
			ReturnCode rc = (ReturnCode) client.call("applyBundleKey", key);
			if (rc != ReturnCode.ok) {
				SanModelException.makeAndThrowSymbolException(rc);
			}
			device.requestAndWaitForUpdate();
		}
	}

	public void disableFeaturePacks() throws Exception {

		try (FTClient client = device.getConPool().getFTClient()) {
			ReturnCode rc = (ReturnCode) client.call("removeBundleKeys", null);
			if (rc != ReturnCode.ok) {
				SanModelException.makeAndThrowSymbolException(rc);
			}
			device.requestAndWaitForUpdate();
		}
	}

	/**
	 * enableFeature works from a FeatureKey. The two disableFeature overloads take either a
	 * Capability or a feature reference string and call different procedures.
	 */
	public void enableFeature(FeatureKey fk) throws Exception {

		try (FTClient client = device.getConPool().getFTClient()) {
			ReturnCode rc = (ReturnCode) client.call("enableFeature", fk);
			if (rc != ReturnCode.ok) {
				SanModelException.makeAndThrowSymbolException(rc);
			}
			device.requestAndWaitForUpdate();
		}
	}

	public void disableFeature(Capability capability) throws Exception {
		try (FTClient client = device.getConPool().getFTClient()) {
			ReturnCode rc = (ReturnCode) client.call("disableFeature", capability);
			if (rc != ReturnCode.ok) {
				SanModelException.makeAndThrowSymbolException(rc);
			}
			device.requestAndWaitForUpdate();
		}
	}

	public void disableFeature(String featureRef) throws Exception {
		try (FTClient client = device.getConPool().getFTClient()) {
			ReturnCode rc = (ReturnCode) client.call("disableFeatureByRef", featureRef);
			if (rc != ReturnCode.ok) {
				SanModelException.makeAndThrowSymbolException(rc);
			}
			device.requestAndWaitForUpdate();
		}
	}
	
	/**
	 * Import a previously exported passphrase.
	 * 
	 * @param passPhrase		The passphrase to import.
	 * @param wrappedLockKey	The exported key.
	 * @throws Exception
	 */
	public void importDiskEncryptionKey(String passPhrase, WrappedLockKey wrappedLockKey) throws Exception {
		
        // The passphrase is never sent in clear. It is encrypted with the device's password and
        // the array's saId, then sent as a hex string.
        byte[] encryptedPassPhrase = SymbolSecurity.encryptFDEPassPhrase(passPhrase, device.getPassword(), device.getGraph().getSa().getSaData().getSaId());
        
        LockKeyBlob lockKey = new LockKeyBlob();
        lockKey.setPassPhrase(ByteUtils.getHexString(encryptedPassPhrase));
        
        WrappedLockKey wKey = new WrappedLockKey();
        
        // The caller's lock key ID is treated as text. Its UTF-8 bytes are hex-encoded before
        // sending, while the wrapped key itself is copied across unchanged.
        String lockKeyID = wrappedLockKey.getLockKeyID();
        String convStr = ByteUtils.getHexString(lockKeyID.getBytes("UTF-8"));
        
        wKey.setLockKeyID(convStr);
        wKey.setWrappedLockKey(wrappedLockKey.getWrappedLockKey());
        lockKey.setLockKey(wKey);
        
		try (FTClient client = device.getConPool().getFTClient()) {
			// A fresh WrappedLockKey is built instead of passing the caller's object, so the
			// caller's lock key ID keeps its plain-text form.
			ReturnCode rc = (ReturnCode) client.call("importLockKey", lockKey);
			if (rc != ReturnCode.ok) {
				SanModelException.makeAndThrowSymbolException(rc);
			}
			device.requestAndWaitForUpdate();
		}
	}
	
	/**
	 * Validate a passphrase against this controller and lock key.
	 * 
	 * @param passPhrase
	 * @param wrappedLockKey
	 * @throws Exception
	 */
	public void validateDiskEncryptionKey(String passPhrase, WrappedLockKey wrappedLockKey) throws Exception {
        // Builds the same LockKeyBlob as importDiskEncryptionKey and differs only in calling
        // validateLockKey. It too waits for a graph update after success.
        byte[] encryptedPassPhrase = SymbolSecurity.encryptFDEPassPhrase(passPhrase, device.getPassword(), device.getGraph().getSa().getSaData().getSaId());

        LockKeyBlob lockKey = new LockKeyBlob();
        lockKey.setPassPhrase(ByteUtils.getHexString(encryptedPassPhrase));
        
        WrappedLockKey wKey = new WrappedLockKey();
        
        String lockKeyID = wrappedLockKey.getLockKeyID();
        String convStr = ByteUtils.getHexString(lockKeyID.getBytes("UTF-8"));
        
        wKey.setLockKeyID(convStr);
        wKey.setWrappedLockKey(wrappedLockKey.getWrappedLockKey());
        lockKey.setLockKey(wKey);	
        
		try (FTClient client = device.getConPool().getFTClient()) {
			ReturnCode rc = (ReturnCode) client.call("validateLockKey", lockKey);
			if (rc != ReturnCode.ok) {
				SanModelException.makeAndThrowSymbolException(rc);
			}
			device.requestAndWaitForUpdate();
		}
	}
	
	/**
	 * Export a previously defined passphrase.
	 * 
	 * @param passPhrase
	 * @throws Exception			Thrown if an error occurs when exporting the key.
	 */
	public WrappedLockKeyReturn exportDiskEncryptionKey(String passPhrase) throws Exception {
	
		try (FTClient client = device.getConPool().getFTClient()) {
	        byte[] encryptedPassPhrase = SymbolSecurity.encryptFDEPassPhrase(passPhrase, device.getPassword(), device.getGraph().getSa().getSaData().getSaId());
	        // The encrypted passphrase is sent directly as a hex string, with no LockKeyBlob
	        // wrapper.
	        WrappedLockKeyReturn wrappedKeyReturn = (WrappedLockKeyReturn)client.call("exportLockKey", ByteUtils.getHexString(encryptedPassPhrase));
	        // A null reply is reported as objectNotFound before the embedded return code is
	        // checked. On success the whole reply, including its return code, goes back to the
	        // caller.
	        if (wrappedKeyReturn == null) {
	        	throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.objectNotFound, null);
	        }
	        if (wrappedKeyReturn.getReturnCode() != ReturnCode.ok) {
	        	SanModelException.makeAndThrowSymbolException(wrappedKeyReturn.getReturnCode());
	        }
	        return wrappedKeyReturn;
	    }
	}
	
	/**
	 * Create a disk encryption passphrase. You can optionally supply an ID.
	 * 
	 * @param passPhrase The passphrase
	 * @param lockKeyId The identifier for this key. Optional.
	 */
	public WrappedLockKeyReturn createDiskEncryptionKey(String passPhrase, String lockKeyId) throws Exception {
		
		try (FTClient client = device.getConPool().getFTClient()) {
	        KeyIDInfo keyInfo = new KeyIDInfo();
	        // A null ID becomes an empty string. Any other ID is sent as the hex form of its UTF-8
	        // bytes, matching the conversion in import and validate.
	        String lockKeyIdStr = lockKeyId == null ? "" : ByteUtils.getHexString(lockKeyId.getBytes("UTF-8"));
	        keyInfo.setLockKeyID(lockKeyIdStr);
	        
	        byte[] encryptedPassPhrase = SymbolSecurity.encryptFDEPassPhrase(passPhrase, device.getPassword(), device.getGraph().getSa().getSaData().getSaId());
	        
	        keyInfo.setPassPhrase(ByteUtils.getHexString(encryptedPassPhrase));
	        
	        // The reply is checked in two steps: null raises objectNotFound, and a non-ok embedded
	        // return code goes to SanModelException.
	        WrappedLockKeyReturn wrappedKeyReturn = (WrappedLockKeyReturn)client.call("createLockKey",keyInfo);
	        if (wrappedKeyReturn == null) {
	        	throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.objectNotFound, null);
	        }
	        if (wrappedKeyReturn.getReturnCode() != ReturnCode.ok) {
	        	SanModelException.makeAndThrowSymbolException(wrappedKeyReturn.getReturnCode());
	        }
	        return wrappedKeyReturn;
	    }
	}
	
	/**
	 * Lets you enable / disable EKMS on the controller or change its key.
	 * 
	 * @param passPhrase	The passphrase used with external key management.
	 * @param ekmsOption 	The option to enable, disable, or change the external key management settings.
	 * @return 	Detailed return state from the controller.
	 *  
	 * @throws Exception
	 */
	public WrappedLockKeyReturn externalDiskEncryptionKey(String passPhrase, final EkmsEnableDisableType ekmsOption) throws Exception {
		
		try (FTClient client = device.getConPool().getFTClient()) {			
			// All three options send the same encrypted, hex-encoded passphrase and differ only in
			// the remote procedure called.
			byte[] encryptedPassPhrase = SymbolSecurity.encryptFDEPassPhrase(passPhrase, device.getPassword(), device.getGraph().getSa().getSaData().getSaId());
	        String hexStringPassPhrase = ByteUtils.getHexString(encryptedPassPhrase);
	        
	        WrappedLockKeyReturn wrappedKeyReturn;
	        // Switching on a null ekmsOption throws NullPointerException. Any enum constant other
	        // than the three handled ones raises InvalidParameterException naming the ekmsOption
	        // parameter.
	        switch(ekmsOption){
        	case enable:
        		wrappedKeyReturn = (WrappedLockKeyReturn)client.call("enableExternalKMS", hexStringPassPhrase);
        		break;
        	case disable:
        		wrappedKeyReturn = (WrappedLockKeyReturn)client.call("disableExternalKMS", hexStringPassPhrase);
        		break;
        	case changeKey:
        		wrappedKeyReturn = (WrappedLockKeyReturn)client.call("externalKMSReKey", hexStringPassPhrase);
        		break;
        	default:
        		throw new InvalidParameterException("The value entered for the ekmsOption is invalid", "ekmsOption");
	        }
	        if (wrappedKeyReturn.getReturnCode() != ReturnCode.ok) {
	        	SanModelException.makeAndThrowSymbolException(wrappedKeyReturn.getReturnCode());
	        }
	        return wrappedKeyReturn;
		}
	}

	/**
	 * Set the lock key on the controller.
	 * 
	 * @throws Exception
	 */
	public void setDiskEncryptionKey() throws Exception {
		try (FTClient client = device.getConPool().getFTClient()) {
			// No argument is sent. The result goes to the inherited checkResult rather than the
			// explicit return-code test used above.
			checkResult((ReturnCode)client.call("setLockKey", null));
			device.requestAndWaitForUpdate();
		}
	}
	
	public void setKMSParameters(EnableExternalKeyServerRequest req) throws Exception {
		
		ExternalKMSParametersSetDescriptor desc = new ExternalKMSParametersSetDescriptor();
		ExternalKMSEndpoint endpoint = new ExternalKMSEndpoint();
		
		// Only the key server address and port from the request are copied into the endpoint.
		endpoint.setKmsAddress(req.keyServerAddress);
		endpoint.setKmsPort(req.port);
		desc.setKmsEndpoint(endpoint);
		
		try (FTClient client = device.getConPool().getFTClient()) {
			checkResult((ReturnCode)client.call("setExternalKMSParameters",desc));
			device.requestAndWaitForUpdate();
		}
	}
	
	public void installKMSCertificate(KMSCertificateFileType KMSType, String fileString) throws Exception {

		KMSCertificateFileInstallDescriptor certFileDescriptor = new KMSCertificateFileInstallDescriptor();
		certFileDescriptor.setKmsCertificateFileType(KMSType);
		
		// The certificate text travels as the hex form of its UTF-8 bytes. retrieveKMSCertificate
		// reverses this encoding on the way back.
		String certificateFileString = ByteUtils.getHexString(fileString.getBytes(Charsets.UTF_8));
		certFileDescriptor.setKmsCertificateFile(certificateFileString);
		
		try (FTClient client = device.getConPool().getFTClient()) {
			ReturnCode rc;
			rc = (ReturnCode)client.call("installKMSCertificateFile", certFileDescriptor);
			checkResult(rc);
			device.requestAndWaitForUpdate();
		}
		
	}
	
	public String retrieveKMSCertificate(KMSCertificateFileType KMSType) throws Exception {
		
		KMSCertificateFileRetrieveDescriptor certFileDescriptor = new KMSCertificateFileRetrieveDescriptor();
		certFileDescriptor.setKmsCertificateFileType(KMSType);
		String certificateFileContents;
		
		try (FTClient client = device.getConPool().getFTClient()) {
			
			// The certificate comes back inside a wrapper whose embedded return code is checked. A
			// non-ok code is built into an exception with mkSymbolException and thrown here.
			KMSCertificateFileReturn fileWrapper = (KMSCertificateFileReturn) client.call("retrieveKMSCertificateFile", certFileDescriptor);
			
			if (fileWrapper.getReturnCode() != ReturnCode.ok) {
				throw SanModelException.mkSymbolException(fileWrapper.getReturnCode());
			}
			certificateFileContents = fileWrapper.getCertificateFile();
		}
		
		// Decoding happens after the connection is closed. parseHexBinary throws
		// IllegalArgumentException if the returned contents have an odd length or contain non-hex
		// characters.
		byte[] bytes = DatatypeConverter.parseHexBinary(certificateFileContents);
		String convertedCertificateFileContents = new String(bytes, Charsets.UTF_8);
		
		return convertedCertificateFileContents;
		
	}
	
	public void removeCertificateFile(KMSCertificateFileType KMSType) throws Exception {
		
		try (FTClient client = device.getConPool().getFTClient()) {
			// Passes the certificate file type directly as the payload, then waits for a graph
			// update as the install path does.
			ReturnCode rc = (ReturnCode)client.call("removeInstalledKMSCertificateFiles", KMSType);
			checkResult(rc);
			device.requestAndWaitForUpdate();
		}
	}
	
	public String generateCSR(ExternalKeyManagerCSR data) throws Exception {
		KMSClientCSRDescriptor csrDescriptor = new KMSClientCSRDescriptor();
		
		// Every subject field is hex-encoded before the length checks. A null field raises
		// NullPointerException here, before any request is sent.
		String commonName = ByteUtils.getHexString(data.getCommonName().getBytes(Charsets.UTF_8));
		String organizationName = ByteUtils.getHexString(data.getOrganizationName().getBytes(Charsets.UTF_8));
		String orgUnitName = ByteUtils.getHexString(data.getOrganizationalUnitName().getBytes(Charsets.UTF_8));
		String localityName = ByteUtils.getHexString(data.getLocalityName().getBytes(Charsets.UTF_8));
		String stateProvinceName = ByteUtils.getHexString(data.getStateProvinceName().getBytes(Charsets.UTF_8));
		String countryName = ByteUtils.getHexString(data.getCountryName().getBytes(Charsets.UTF_8));
		
		// The limits apply to the hex strings, which take two characters per byte, so 128
		// characters corresponds to the 64 bytes in the message. A 65-byte common name gives 130
		// characters and is rejected.
		if (commonName.length() > 128){
			throw new InvalidParameterException("The common name is limited to 64 bytes", "commonName");
		}
		if (organizationName.length() > 128){
			throw new InvalidParameterException("The organization name is limited to 64 bytes", "organizationName");
		}
		if (orgUnitName.length() > 128){
			throw new InvalidParameterException("The organizational unit name is limited to 64 bytes", "organizationalUnitName");
		}
		// Locality and state-province allow 256 hex characters, so 128 bytes.
		if (localityName.length() > 256){
			throw new InvalidParameterException("The locality name is limited to 128 bytes", "localityName");
		}
		if (stateProvinceName.length() > 256){
			throw new InvalidParameterException("The state-province name is limited to 128 bytes", "stateProvinceName");
		}
		// Country is limited to 4 hex characters, so 2 bytes. "US" passes, while a three-letter
		// code gives 6 characters and is rejected.
		if (countryName.length() > 4){
			throw new InvalidParameterException("The country name is limited to 2 bytes", "countryName");
		}
	
		csrDescriptor.setCommonName(commonName);
		csrDescriptor.setOrganizationName(organizationName);
		csrDescriptor.setOrganizationalUnitName(orgUnitName);
		csrDescriptor.setLocalityName(localityName);
		csrDescriptor.setStateProvinceName(stateProvinceName);
		csrDescriptor.setCountryName(countryName);
		
		String csrFileString;
		
		try (FTClient client = device.getConPool().getFTClient()) {
			// The signing request comes back hex-encoded in the same wrapper type used for
			// certificates and is decoded to UTF-8 text after the connection closes.
			KMSCertificateFileReturn fileWrapper = (KMSCertificateFileReturn) client.call("generateCertificateSigningRequest", csrDescriptor);
			
			if (fileWrapper.getReturnCode() != ReturnCode.ok) {
				throw SanModelException.mkSymbolException(fileWrapper.getReturnCode());
			}
			csrFileString = fileWrapper.getCertificateFile();
		}
		
		byte[] bytes = DatatypeConverter.parseHexBinary(csrFileString);
		String convertedCsrFileString = new String(bytes, Charsets.UTF_8);
		
		return convertedCsrFileString;
		
	}
	
	/**
	 * Reports the communication test result in the response object instead of throwing on a non-ok
	 * return code.
	 */
	public EKMSCommunicationResponse testKMSCommunication() throws Exception {
		
		EKMSCommunicationResponse response = new EKMSCommunicationResponse();
		
		ReturnCode retCode;
		
		try (FTClient client = device.getConPool().getFTClient()) {
			
			retCode = (ReturnCode)client.call("verifyExternalKMSCommunication", null);
			// The graph update is requested whatever the controller returned.
			device.requestAndWaitForUpdate();
		}
		// Both branches store the return code, so callers can read the exact failure code as well
		// as the success flag.
		if (retCode.equals(ReturnCode.ok)) {
			response.setSuccessful(true);
			response.setReturnCode(retCode);
		} else {
			response.setSuccessful(false);
			response.setReturnCode(retCode);
		}
		
		return response;
	}
	
	 /**
	  * Copies a management configuration request, keeping only fields that carry a value. Null or
	  * empty strings, and config methods outside the accepted pairs, are left unset in the new
	  * request.
	  */
	 public ManagementConfigurationRequest removeEmptyOptionalValues(ManagementConfigurationRequest req) {
		 
		// Only include fields that have not been set to null.
		ManagementConfigurationRequest request = new ManagementConfigurationRequest();
		// The two references are copied unconditionally, even when null, since they identify the
		// controller and interface being configured.
		request.controllerRef = req.controllerRef;
		request.interfaceRef = req.interfaceRef;

		Optional<Boolean> enableRemoteAccessOption = Optional.ofNullable(req.enableRemoteAccess);
		if (enableRemoteAccessOption.isPresent()) {
			request.enableRemoteAccess = req.enableRemoteAccess;
		}
		
		// Strings go through ofNullableOrEmpty, so "" is dropped like null. Boolean and object
		// fields use Optional.ofNullable, so only null is dropped.
		Optional<String> ipv4GatewayAddressOption = ofNullableOrEmpty(req.ipv4GatewayAddress);
		if (ipv4GatewayAddressOption.isPresent()) {
			request.ipv4GatewayAddress = req.ipv4GatewayAddress;
		}
		
		Optional<String> ipv6GatewayAddressOption = ofNullableOrEmpty(req.ipv6GatewayAddress);
		if (ipv6GatewayAddressOption.isPresent()) {
			request.ipv6GatewayAddress = req.ipv6GatewayAddress;
		}
		
		Optional<String> ipv6StaticRoutableAddressOption = ofNullableOrEmpty(req.ipv6StaticRoutableAddress);
		if (ipv6StaticRoutableAddressOption.isPresent()) {
			request.ipv6StaticRoutableAddress = req.ipv6StaticRoutableAddress;
		}
		
		Optional<String> interfaceNameOption = ofNullableOrEmpty(req.interfaceName);
		if (interfaceNameOption.isPresent()) {
			request.interfaceName = req.interfaceName;
		}
		
		Optional<Boolean> ipv4EnabledOption = Optional.ofNullable(req.ipv4Enabled);
		if (ipv4EnabledOption.isPresent()) {
			request.ipv4Enabled = req.ipv4Enabled;
		}
		
		Optional<String> ipv4AddressOption = ofNullableOrEmpty(req.ipv4Address);
		if (ipv4AddressOption.isPresent()) {
			request.ipv4Address = req.ipv4Address;
		}
		
		Optional<String> ipv4SubnetMaskOption = ofNullableOrEmpty(req.ipv4SubnetMask);
		if (ipv4SubnetMaskOption.isPresent()) {
			request.ipv4SubnetMask = req.ipv4SubnetMask;
		}
		
		Optional<IpV4ConfigMethod> ipv4AddressConfigMethodOption = Optional.ofNullable(req.ipv4AddressConfigMethod);
		if (ipv4AddressConfigMethodOption.isPresent()) {
			// Only static and DHCP are carried over. Any other IPv4 method is dropped silently,
			// not rejected.
			if (req.ipv4AddressConfigMethod == IpV4ConfigMethod.configStatic || req.ipv4AddressConfigMethod == IpV4ConfigMethod.configDhcp) {
				request.ipv4AddressConfigMethod = req.ipv4AddressConfigMethod;
			}
		}
		
		Optional<Boolean> ipv6EnabledOption = Optional.ofNullable(req.ipv6Enabled);
		if (ipv6EnabledOption.isPresent()) {
			request.ipv6Enabled = req.ipv6Enabled;
		}
		
		Optional<String> ipv6LocalAddressOption = ofNullableOrEmpty(req.ipv6LocalAddress);
		if (ipv6LocalAddressOption.isPresent()) {
			request.ipv6LocalAddress = req.ipv6LocalAddress;
		}
		
		Optional<IpV6ConfigMethod> ipv6AddressConfigMethodOption = Optional.ofNullable(req.ipv6AddressConfigMethod);
		if (ipv6AddressConfigMethodOption.isPresent()) {
			// For IPv6 only static and stateless are carried over. Other values are dropped
			// silently.
			if (req.ipv6AddressConfigMethod == IpV6ConfigMethod.configStatic || req.ipv6AddressConfigMethod == IpV6ConfigMethod.configStateless) {
				request.ipv6AddressConfigMethod = req.ipv6AddressConfigMethod;
			}
		}

		Optional<EthernetSpeedSetting> speedSettingOption = Optional.ofNullable(req.speedSetting);
		if (speedSettingOption.isPresent()) {
			request.speedSetting = req.speedSetting;
		}

		Optional<DnsAcquisitionDescriptor> dnsAcquisitionDescriptorOption = Optional.ofNullable(req.dnsAcquisitionDescriptor);
		if (dnsAcquisitionDescriptorOption.isPresent()) {
			request.dnsAcquisitionDescriptor = req.dnsAcquisitionDescriptor;
		}

		Optional<NtpAcquisitionDescriptor> ntpAcquisitionDescriptorOption = Optional.ofNullable(req.ntpAcquisitionDescriptor);
		if (ntpAcquisitionDescriptorOption.isPresent()) {
			request.ntpAcquisitionDescriptor = req.ntpAcquisitionDescriptor;
		}

		return request;
    }


	/**
	 * Enable or disable remote access on the management ports.
	 * @param enableRemoteAccess
	 * @throws Exception
	 */
	public void setControllerRemoteAccess(String controllerRef, boolean enableRemoteAccess) throws Exception {
		// Changes only remote access. Both default-router lists are sent as empty arrays, and the
		// flag travels as a one-element boolean array.
		ControllerPropertiesUpdateDescriptor desc = new ControllerPropertiesUpdateDescriptor();
		desc.setController(controllerRef);

		ControllerChangeableProperties props = new ControllerChangeableProperties();
		props.setIpv4DefaultRouterAddress(new String[]{});
		props.setIpv6DefaultRouterAddress(new IpV6AddressData[]{});
		props.setRemoteAccessEnabled(new boolean[]{enableRemoteAccess});
		desc.setSettings(props);
		
		try (FTClient client = getClient()) {
			checkResult((ReturnCode)client.call(SYM_SET_CONTROLLER_PROPERTIES, desc));
			device.requestAndWaitForUpdate();
		}
	}

	public void setControllerDnsSettings(String controllerRef, DnsAcquisitionDescriptor dnsAcquisitionDescriptor) throws Exception {
		ControllerPropertiesUpdateDescriptor desc = new ControllerPropertiesUpdateDescriptor();
		desc.setController(controllerRef);

		ControllerChangeableProperties props = new ControllerChangeableProperties();

		// IPv6 DNS server addresses have their colons removed in place, so the caller's descriptor
		// is modified. For example, 2001:0db8:0000:0000:0000:0000:0000:0001 becomes
		// 20010db8000000000000000000000001.
		Optional<IpVxAddress[]> ipvAddresses = Optional.ofNullable(dnsAcquisitionDescriptor.getDnsServers());
		if (ipvAddresses.isPresent()) {
			for (IpVxAddress ipvxAddress : ipvAddresses.get()) {
				// Servers with a null address type, or a type other than ipv6, are left untouched.
				if (ipvxAddress.getAddressType() != null && ipvxAddress.getAddressType().equals(IpAddressType.ipv6)) {
					String address = ipvxAddress.getIpv6Address().replaceAll(":", "");
					ipvxAddress.setIpv6Address(address);
				}
			}
		}

		// The whole descriptor is sent as a one-element array.
		props.setDnsAcquisitionProperties(new DnsAcquisitionDescriptor[] {dnsAcquisitionDescriptor});
		desc.setSettings(props);

		try (FTClient client = getClient()) {
			checkResult((ReturnCode)client.call(SYM_SET_CONTROLLER_PROPERTIES, desc));
			device.requestAndWaitForUpdate();
		}
	}

	public void setControllerNtpGeneralSettings(String controllerRef, NtpAcquisitionDescriptor ntpAcquisitionDescriptor) throws Exception {
		ControllerPropertiesUpdateDescriptor desc = new ControllerPropertiesUpdateDescriptor();
		desc.setController(controllerRef);

		ControllerChangeableProperties props = new ControllerChangeableProperties();

		Optional<NetworkAddress[]> ntpAddresses = Optional.ofNullable(ntpAcquisitionDescriptor.getNtpServers());
		if (ntpAddresses.isPresent()){
			for (NetworkAddress ntpAddress : ntpAddresses.get()) {
				// Only ipvx network addresses whose inner type is ipv6 are rewritten. The colons
				// are removed in the caller's own objects, as in the DNS setter.
				if (ntpAddress.getAddrType().equals(NetworkAddressType.ipvx) && (ntpAddress.getIpvxAddress().getAddressType() != null) && (ntpAddress.getIpvxAddress().getAddressType().equals(IpAddressType.ipv6))) {
					String address = ntpAddress.getIpvxAddress().getIpv6Address();
					address = address.replaceAll(":", "");
					ntpAddress.getIpvxAddress().setIpv6Address(address);
				}
			}
		}

		props.setNtpAcquisitionProperties(new NtpAcquisitionDescriptor[] {ntpAcquisitionDescriptor});
		desc.setSettings(props);
		
		try (FTClient client = getClient()) {
			checkResult((ReturnCode)client.call(SYM_SET_CONTROLLER_PROPERTIES, desc));
			device.requestAndWaitForUpdate();
		}
	}

	public void setControllerGateway(String controllerRef, Optional<String> ipv4GatewayAddressOption,	Optional<String> ipv6GatewayAddressOption) throws Exception {

		ControllerPropertiesUpdateDescriptor desc = new ControllerPropertiesUpdateDescriptor();
		desc.setController(controllerRef);

		ControllerChangeableProperties properties = new ControllerChangeableProperties();
		// Both Optionals must themselves be non-null. An absent gateway becomes an empty array. A
		// present one is sent as given, including an empty string, except that the IPv6 address
		// has its colons removed. Remote access is sent as an empty array.
		properties.setIpv4DefaultRouterAddress(ipv4GatewayAddressOption.isPresent()  ? new String[]{ipv4GatewayAddressOption.get()} : new String[]{});
		if (!ipv6GatewayAddressOption.isPresent()) {
			properties.setIpv6DefaultRouterAddress(new IpV6AddressData[]{});
		} else {
			IpV6AddressData data = new IpV6AddressData();
			// The IPv6 gateway is sent as a router-type address whose router state is unknown.
			data.setAddress(ipv6GatewayAddressOption.get().replaceAll(":", ""));
			IpV6AddressState state = new IpV6AddressState();
			state.setAddressType(IpV6AddressType.typeRouter);
			state.setRouterAddressState(IpV6RouterAddressState.unknown);
			data.setAddressState(state);
			properties.setIpv6DefaultRouterAddress(new IpV6AddressData[]{data});
		}
		properties.setRemoteAccessEnabled(new boolean[] {});		
		desc.setSettings(properties);
		
		// The request is made through a connection to the other controller when one is found, and
		// through the pool's default connection otherwise.
		Optional<String> alternateCtrlResult = getAlternateControllerRef(controllerRef);
		try (FTClient client = alternateCtrlResult.isPresent() ? device.getConPool().getFTClient(alternateCtrlResult.get()) : device.getConPool().getFTClient()) {
			// The retry count is raised on this client only, just before the call that changes
			// network settings.
			client.setRetryCount(NETWORK_SETTINGS_RETRY_COUNT);
			checkResult((ReturnCode)client.call(SYM_SET_CONTROLLER_PROPERTIES, desc));
			device.requestAndWaitForUpdate();
		}
	}

	/**
	 * Each optional field of the request becomes a one-element array when set and an empty array
	 * when null. An empty string is sent as given, unless the request was first passed through
	 * removeEmptyOptionalValues.
	 */
	public void configureEthernetInterface(String controllerRef, ManagementConfigurationRequest req) throws Exception {
		EthernetInterfacePropertiesUpdateDescriptor desc = new EthernetInterfacePropertiesUpdateDescriptor();
		desc.setEthernetInterface(req.interfaceRef);

		EthernetInterfaceChangeableProperties props = new EthernetInterfaceChangeableProperties();
		props.setConfiguredSpeedSetting(req.speedSetting != null ? new EthernetSpeedSetting[]{req.speedSetting} : new EthernetSpeedSetting[]{});
		props.setInterfaceName(req.interfaceName != null ? new String[] {req.interfaceName} : new String[] {});
		props.setIpv4Enabled(req.ipv4Enabled != null ? new boolean[]{req.ipv4Enabled} : new boolean[]{});
		props.setIpv4Address(req.ipv4Address != null ? new String[]{req.ipv4Address} : new String[]{});
		props.setIpv4SubnetMask(req.ipv4SubnetMask != null ? new String[]{req.ipv4SubnetMask} : new String[]{});
		props.setIpv4AddressConfigMethod(req.ipv4AddressConfigMethod != null ? new IpV4ConfigMethod[]{req.ipv4AddressConfigMethod} : new IpV4ConfigMethod[]{});
		props.setIpv6Enabled(req.ipv6Enabled != null ? new boolean[]{req.ipv6Enabled} : new boolean[]{});
		props.setIpv6AddressConfigMethod(req.ipv6AddressConfigMethod != null ? new IpV6ConfigMethod[]{req.ipv6AddressConfigMethod} : new IpV6ConfigMethod[]{});

		IpV6AddressData data;
		IpV6AddressState state;

		// A static routable IPv6 address is sent without colons as an interface-type address in
		// the acquiring state, with the router state left undefined.
		if (req.ipv6StaticRoutableAddress != null) {
			String address = req.ipv6StaticRoutableAddress.replaceAll(":", "");
			data = new IpV6AddressData();
			data.setAddress(address);
			state = new IpV6AddressState();
			state.setAddressType(IpV6AddressType.typeInterface);
			state.setRouterAddressState(IpV6RouterAddressState.__UNDEFINED);
			state.setInterfaceAddressState(IpConfigState.acquiring);
			data.setAddressState(state);
			props.setIpv6PortStaticRoutableAddress(new IpV6AddressData[] {data});
		} else {
			props.setIpv6PortStaticRoutableAddress(new IpV6AddressData[] {});
		}

		// The link-local IPv6 address is handled the same way as the static routable one.
		if (req.ipv6LocalAddress != null) {
			String address = req.ipv6LocalAddress.replaceAll(":", "");
			data = new IpV6AddressData();
			data.setAddress(address);
			state = new IpV6AddressState();
			state.setAddressType(IpV6AddressType.typeInterface);
			state.setRouterAddressState(IpV6RouterAddressState.__UNDEFINED);
			state.setInterfaceAddressState(IpConfigState.acquiring);
			data.setAddressState(state);
			props.setIpv6LocalAddress(new IpV6AddressData[] {data});
		} else {
			props.setIpv6LocalAddress(new IpV6AddressData[] {});
		}
		
		desc.setSettings(props);
		
		// The connection is chosen by the same rule as in setControllerGateway: the other
		// controller when present, with the raised retry count.
		Optional<String> alternateCtrlResult = getAlternateControllerRef(controllerRef);
		try (FTClient client = alternateCtrlResult.isPresent() ? device.getConPool().getFTClient(alternateCtrlResult.get()) : device.getConPool().getFTClient()) {
			client.setRetryCount(NETWORK_SETTINGS_RETRY_COUNT);
			checkResult((ReturnCode)client.call("setEthernetInterfaceProperties", desc));
			device.requestAndWaitForUpdate();
		}
	}

	/**
	 * Returns the first controller in the graph whose reference differs from the one given. The
	 * result is empty for a simplex configuration or when no other controller is listed.
	 */
	private Optional<String> getAlternateControllerRef(String controllerRef) {
		String altControllerRef = null;
		if (!CommonFunctions.isSimplexConfiguration(device.getGraph())) {
			for (Controller c : device.getGraph().getController()) {
				if (!c.getControllerRef().equals(controllerRef)) {
					altControllerRef = c.getControllerRef();
					break;
				}
			}
		}
		return Optional.ofNullable(altControllerRef);
	}

	/**
	 * Records the password status on the device before checking the result. A failed validation
	 * therefore still updates the status before the exception is raised.
	 */
	public void validatePassword() throws Exception {
		try (FTClient client = device.getConPool().getFTClient()) {
			ReturnCode rc = (ReturnCode) client.call("validatePassword", null);
			if (rc == ReturnCode.ok) {
				device.setPasswordStatus(PasswordStatus.valid);
			} else if (rc == ReturnCode.authFailPassword) {
				device.setPasswordStatus(PasswordStatus.invalid);
			}
			checkResult(rc);
		}
	}

	/**
	 * Builds an EnumMap from the graph's feature states. If a feature ID appears more than once,
	 * the last state read wins.
	 */
	public Map<FeatureId, FeatureState> getFeatureStates() {
		StorageArray sa = device.getGraph().getSa();
		FeatureState[] featureStates = sa.getFeatureState();
		Map<FeatureId, FeatureState> ret = Maps.newEnumMap(FeatureId.class);
		for (FeatureState state : featureStates) {
			ret.put(state.getFeatureId(), state);
		}
		return ret;
	}

	/**
	 * Rebuilds the map from the current graph on each call. A feature counts as enabled only when
	 * it is both enabled and compliant, and a feature with no state gives false.
	 */
	public boolean isFeatureEnabled(FeatureId featureId) {
		boolean ret = false;
		Map<FeatureId, FeatureState> states = getFeatureStates();
		FeatureState state = states.get(featureId);
		if (state != null) {
			ret = state.isIsEnabled() && state.isIsCompliant();
		}
		return ret;
	}

	public void setSystemCacheSettings(SACacheParamsUpdateDescriptor descriptor) throws Exception {
		try (FTClient client = getClient()) {
			// The four array-wide setters below share one pattern: send the descriptor or value,
			// raise on a non-ok code, then wait for the graph update.
			final ReturnCode returnCode = (ReturnCode) client.call("setSACacheParams", descriptor);
			if (returnCode != ReturnCode.ok) {
				SanModelException.makeAndThrowSymbolException(returnCode);
			}
			device.requestAndWaitForUpdate();
		}
	}

	public void setSystemCacheMirroringProtectionInformationSettings(CacheMirroringProtectionInformationDescriptor descriptor) throws Exception {
		try (FTClient client = getClient()) {
			final ReturnCode returnCode = (ReturnCode) client.call("setCacheMirroringProtectionInformation", descriptor);
			if (returnCode != ReturnCode.ok) {
				SanModelException.makeAndThrowSymbolException(returnCode);
			}
			device.requestAndWaitForUpdate();
		}
	}

	public void setSystemMediaScanSettings(int mediaScanPeriod) throws Exception {
		try (FTClient client = getClient()) {
			// The period is passed unchanged, so any range check happens on the controller side.
			final ReturnCode returnCode = (ReturnCode) client.call("setSAMediaScanPeriod", mediaScanPeriod);
			if (returnCode != ReturnCode.ok) {
				SanModelException.makeAndThrowSymbolException(returnCode);
			}
			device.requestAndWaitForUpdate();
		}
	}

	public void setSystemAutoLoadBalancingSettings(AutoLoadBalancingControlDescriptor descriptor) throws Exception {
		try (FTClient client = getClient()) {
			final ReturnCode returnCode = (ReturnCode) client.call("setAutoLoadBalancing", descriptor);
			if (returnCode != ReturnCode.ok) {
				SanModelException.makeAndThrowSymbolException(returnCode);
			}
			device.requestAndWaitForUpdate();
		}
	}

	/**
	 * Treats null and the empty string as absent. A string of only spaces is not empty, so it
	 * stays present.
	 */
	private Optional<String> ofNullableOrEmpty(String s){
		Optional<String> optional = Optional.ofNullable(s);
		if(optional.isPresent() && s.isEmpty()){
			return Optional.empty();
		}
		return optional;
    }
}

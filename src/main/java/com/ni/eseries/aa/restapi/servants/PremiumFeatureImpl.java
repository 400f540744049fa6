/*
 * Serves REST endpoints that enable or remove premium features and feature packs on a storage
 * system chosen by id or WWN. Each endpoint first resolves the system into the device field, and
 * every key-file decoder reads that device's safe id, so the lookup must come before decoding.
 * Uploaded feature key files pass a fixed preamble and signature check. They are then parsed
 * either as a fixed-layout format through a DataInputStream or as a serialized format through a
 * filtering object stream. Keys matching the device go one by one to the array service, and
 * removals delegate to the same service.
 */
package com.ni.eseries.aa.restapi.servants;

import com.google.common.base.Optional;
import com.ni.eseries.aa.devicemgt.ArrayManagementService;
import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.internal.V2;
import com.ni.eseries.aa.devicemgt.internal.V3;
import com.ni.eseries.aa.devicemgt.model.exceptions.ExceptionTypes;
import com.ni.eseries.aa.devicemgt.model.exceptions.SanModelException;
import com.ni.eseries.aa.restapi.beans.CallResponse;

import devmgr.api.symbol.BundleKey;
import devmgr.api.symbol.Capability;
import devmgr.api.symbol.FeatureKey;
import devmgr.api.symbol.FeatureState;
import devmgr.api.symbol.SAIdentifier;
import devmgr.api.symbolutils.ByteUtils;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiImplicitParam;
import io.swagger.annotations.ApiImplicitParams;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;
import io.swagger.annotations.Extension;
import io.swagger.annotations.ExtensionProperty;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;
import javax.xml.bind.JAXBException;

import org.apache.commons.fileupload.FileItemFactory;
import org.apache.commons.fileupload.FileItemIterator;
import org.apache.commons.fileupload.FileItemStream;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.io.IOUtils;
import org.apache.commons.io.serialization.ValidatingObjectInputStream;
import org.glassfish.jersey.media.multipart.FormDataParam;

@V2
@V3

@Api(value = "Storage-Systems", description = "Logically group StorageSystems in virtual directories.")
@Path("storage-systems")
public class PremiumFeatureImpl extends ArrayDataHandlers {
	/**
	 * Storage system targeted by the current request; each endpoint assigns it from the path id
	 * before anything else, and all three decoders read its safe id WWN to match keys against it.
	 */
	private StorageDevice device;

	/**
	 * Signature that marks the fixed-layout format; isVersionTwoKeyFile returns false for any
	 * other signature, which sends the file to the version-one decoder.
	 */
	private static final String VERSION_TWO_SIGNATURE = "FEATURE KEYS";
	/**
	 * Signature the version-one decoder requires as its first serialized string; a mismatch raises
	 * invalidFeatureKey.
	 */
	private static final String VERSION_ONE_SIGNATURE = "feature keys";
	/**
	 * First serialized string required in a bundle key file; any other value raises
	 * invalidBundleKey.
	 */
	private static final String FEATURE_PACK_SIGNATURE = "feature pack";
	
	/**
	 * ISO-8859-1 maps each byte value 0 to 255 to one character and back, so turning the upload
	 * into a String and then into streams again keeps every byte unchanged.
	 */
	private static final String FILE_ENCODING = "ISO-8859-1";
	/**
	 * Sizes in bytes of the fixed fields in a version-two record; with the four 4-byte ints each
	 * record takes 4+16+4+4+4+4+16+20 = 72 bytes.
	 */
	private static final int DIGEST_SIZE = 20;
	private static final int STORAGE_ARRAY_ID_SIZE = 16;
	private static final int UNIQUE_ID_SIZE = 16;
	/**
	 * Five-byte header every accepted feature key file must begin with; isVersionTwoKeyFile raises
	 * invalidFeatureKey when the first five bytes differ.
	 */
	private static final byte[] PREAMBLE = { (byte) 0xac, (byte) 0xed, (byte) 0x00, (byte) 0x05, (byte) 0x74 };
	/**
	 * Only accepted value of the file-level version int that follows the version-two signature.
	 */
	private static final int FILE_VERSION = 2;
	private static final int PREAMBLE_SIZE = 5;
	
	
	/**
	 * Built by JAX-RS with the servlet request, which is kept in the inherited request field.
	 */
	public PremiumFeatureImpl(@Context HttpServletRequest r) {
		this.request = r;
	}

	/**
	 * Returns nothing, so JAX-RS answers 204 on success; errors surface as thrown exceptions.
	 */
	@POST
	@Path("/{system-id}/premium-feature")
	@ApiOperation(value = "Enable a premium feature.", nickname = "enable-PremiumFeature", notes = "", extensions = {
			@Extension(properties = {
					@ExtensionProperty(name = "x-mode", value = "both") }) })
	@ApiResponses(value = {
			@ApiResponse(code = 422, message = "An unexpected error occurred applying the premium feature key.", response = CallResponse.class) })
	@Consumes(MediaType.MULTIPART_FORM_DATA)
	@Produces(MediaType.APPLICATION_JSON)
	@ApiImplicitParams({ @ApiImplicitParam(value = "The premium feature key file", required = false, dataType = "java.io.File", name = "keyFile", paramType = "form") })
	public void uploadPremiumFeature(
			@ApiParam(name = "system-id", value = "The id of the storage-system", required = true) @PathParam("system-id") final String arrayIdOrWwn,
			@Context final HttpServletRequest request, @Context final UriInfo uriInfo)
					throws SanModelException, IOException, FileUploadException, JAXBException, Exception {

		
		
		// Resolved first because both feature key decoders compare each key's safe id against this
		// device.
		device = getDeviceOrThrowException(arrayIdOrWwn);
		
		// Load the feature key file
		ObjectInputStream objectInputStream = null;
		DataInputStream dataInputStream = null;
		FeatureKey[] keys = null;

		try {
			// do file IO depending on request type
			byte[] bytesReadIn = null;
			// A request that is not multipart leaves bytesReadIn null and ends in noFileSpecified
			// below.
			if (ServletFileUpload.isMultipartContent(request)) {
				// Create a factory for disk-based file items
				FileItemFactory factory = new DiskFileItemFactory();

				// Create a new file upload handler
				ServletFileUpload upload = new ServletFileUpload(factory);
				FileItemIterator iterator = upload.getItemIterator(request);

				if (iterator != null) {
					while (iterator.hasNext()) {
						FileItemStream item = iterator.next();
						String field = item.getFieldName();
						// Only the keyFile field is allowed; any other form field aborts the
						// upload with invalidParameter. If keyFile appears more than once, the
						// bytes of the last part read are the ones kept.
						if ("keyFile".equals(field)) {
							String fileName = item.getName();
							InputStream stream = item.openStream();
							int bytesRead;
							byte[] bytes = new byte[64 * 1024];
							// Only what a single read call returns is kept, at most 65,536 bytes;
							// an empty part returns -1 and leaves bytesReadIn as it was.
							if ((bytesRead = stream.read(bytes)) != -1) {
								bytesReadIn = Arrays.copyOfRange(bytes, 0, bytesRead);
							}
							stream.close();
						} else {
							SanModelException.mkAndThrowDevlibException(ExceptionTypes.invalidParameter, null);
						}
					}
				}
			}

			if (bytesReadIn != null) {
				// Convert to string and encode properly
				String inputString = IOUtils.toString(bytesReadIn, FILE_ENCODING);
				
				// Check which version of key file this is
				dataInputStream = new DataInputStream(IOUtils.toInputStream(inputString, FILE_ENCODING));
				// The check consumes the preamble and signature, and the version-two decoder
				// continues from that position in the same stream; the other path builds a fresh
				// stream over the same text and starts again from the first byte.
				if (isVersionTwoKeyFile(dataInputStream)) {
					keys = decodeVersionTwoKeyFile(dataInputStream);
				} else {
					ValidatingObjectInputStream validatingInputStream = new ValidatingObjectInputStream(
							IOUtils.toInputStream(inputString, FILE_ENCODING));
					// Only byte arrays may be deserialized from the uploaded file
					validatingInputStream.accept(byte[].class);
					objectInputStream = validatingInputStream;
					keys = decodeVersionOneKeyFile(objectInputStream);
				}
			} else {
				SanModelException.mkAndThrowDevlibException(ExceptionTypes.noFileSpecified, null);
			}
		} finally {
			// Both streams are closed here whichever decoder ran or threw; the version-one decoder
			// also closes its stream itself.
			if (dataInputStream != null) {
				dataInputStream.close();
			}
			if (objectInputStream != null) {
				objectInputStream.close();
			}
		}

		// A null or empty key array, for example from a file whose entry count is 0 or negative,
		// is reported as invalidFeatureKey. Otherwise keys are sent in file order, and an
		// exception on one key stops the loop after the earlier keys were already sent.
		if (keys != null && keys.length > 0) {
			// Apply the key
			ArrayManagementService service = device.getArrayService();
			for (FeatureKey key : keys) {
				service.enableFeature(key);
			}
		} else {
			throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.invalidFeatureKey, null);
		}
	}

	/**
	 * Answers 204 both when no matching feature exists and after a successful disable.
	 */
	@DELETE
	@Path("/{system-id}/premium-feature")
	@ApiOperation(value = "Remove a premium feature.", nickname = "remove-PremiumFeature", notes = "", extensions = {
			@Extension(properties = {
					@ExtensionProperty(name = "x-mode", value = "both") }) })
	@ApiResponses(value = {
			@ApiResponse(code = 422, message = "An unexpected error occurred removing the feature key."),
			@ApiResponse(code = 204, message = "Removal was successful") })
	@Produces(MediaType.APPLICATION_JSON)
	public Response disablePremiumFeatures(
			@ApiParam(name = "system-id", value = "The id of the storage-system", required = true) @PathParam("system-id") final String arrayIdOrWwn,
			@ApiParam(value = "Capability to remove.", required = true) @QueryParam("capability") final Capability capability)
			throws SanModelException, Exception {

		device = getDeviceOrThrowException(arrayIdOrWwn);

		ArrayManagementService service = device.getArrayService();

		// Only disable when a feature with the requested capability exists
		FeatureState featureToDisable = null;
		// fromNullable covers a device that reports no feature state array; only the first state
		// whose capability equals the query is disabled, and a missing capability parameter
		// matches nothing.
		Optional<FeatureState[]> optionalFeatureState = Optional.fromNullable(device.getGraph().getSa().getFeatureState());
		if (optionalFeatureState.isPresent()) {
			for (FeatureState feature : optionalFeatureState.get()) {
				if (feature.getCapability().equals(capability)) {
					featureToDisable = feature;
					break;
				}
			}
		}

		if (featureToDisable != null) {
			service.disableFeature(featureToDisable.getFeatureRef());
		}

		return Response.noContent().build();
	}
	
	
	/**
	 * The keyFile part arrives as an injected stream and is closed here after decoding, even when
	 * decoding throws.
	 */
	@POST
	@Path("/{system-id}/feature-pack")
	@ApiOperation(value = "Enable a feature pack.", nickname = "enable-FeaturePack", notes = "", extensions = {
			@Extension(properties = {
					@ExtensionProperty(name = "x-mode", value = "both") }) })
	@ApiResponses(value = {
			@ApiResponse(code = 422, message = "An unexpected error occurred applying the bundle key file.", response = CallResponse.class) })
	@Consumes(MediaType.MULTIPART_FORM_DATA)
	@Produces(MediaType.APPLICATION_JSON)
	
	public void uploadFeaturePack(
			@ApiParam(name = "system-id", value = "The id of the storage-system", required = true) @PathParam("system-id") final String arrayIdOrWwn,
			@Context final HttpServletRequest request,
			@ApiParam(value="The bundle key file", required=true) @FormDataParam("keyFile") final InputStream inputStream, @Context final UriInfo uriInfo)
					throws SanModelException, IOException, FileUploadException, JAXBException, Exception {

		
		// Resolved first because decodeBundleKeyFile compares the bundle key's safe id against
		// this device.
		device = getDeviceOrThrowException(arrayIdOrWwn);
		
		
		BundleKey key = null;
		
		try {
			key = decodeBundleKeyFile(inputStream);
		} finally {
			if (inputStream != null) {
				inputStream.close();
			}
		}
		
		// The decoded key is handed to the array service as one feature pack.
		if (key != null){
			// Apply the key
			ArrayManagementService service = device.getArrayService();
			service.enableFeaturePack(key);
		} else {
			throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.invalidBundleKey, null);
		}
	}
	
	
	@DELETE
	@Path("/{system-id}/feature-pack")
	@ApiOperation(value = "Remove all feature packs.", nickname = "remove-FeaturePack", notes = "WARNING: Removal of feature packs is an offline operation. Failure to quiesce IO prior to performing this operation may result in loss of access to data or loss of data. \n\n" 
			+ "When used in embedded mode a client may not receive a response from this operation.", extensions = {
			@Extension(properties = {
					@ExtensionProperty(name = "x-mode", value = "both") }) })
	@ApiResponses(value = { @ApiResponse(code = 204, message = "Removal was successful"),
			@ApiResponse(code = 422, message = "An unexpected error occurred removing the bundle keys.")})
	@Produces(MediaType.APPLICATION_JSON)
	public Response removeFeaturePack(
			@ApiParam(name = "system-id", value = "The id of the storage-system", required = true) @PathParam("system-id") final String arrayIdOrWwn)
					throws SanModelException, Exception {

		// Removes every feature pack in one service call, with no filter by capability, then
		// answers 204.
		device = getDeviceOrThrowException(arrayIdOrWwn);
		
		ArrayManagementService service = device.getArrayService();
		service.disableFeaturePacks();
		return Response.noContent().build();
	}

	
	/**
	 * Process the feature key file to get a list of feature keys to be applied
	 * to the array.
	 * 
	 * @param objectInputStream
	 * @return
	 * @throws IOException
	 * @throws ClassNotFoundException
	 */
	@SuppressFBWarnings(value = "DLS_DEAD_LOCAL_STORE", justification = "01/14/16:Intentional:jdoe")
	private FeatureKey[] decodeVersionOneKeyFile(final ObjectInputStream objectInputStream)
			throws IOException, ClassNotFoundException, SanModelException {
		FeatureKey[] featureKeys = null;

		try {
			// Expected order: the signature string, an ignored int, an entry count, then per entry
			// an int key version that must be 1, an int capability code, a byte-array safe id and
			// a byte-array digest.
			String signature = (String) objectInputStream.readObject();

			if (!signature.equals(VERSION_ONE_SIGNATURE)) {
				throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.invalidFeatureKey, null);
			} else {
				// This field is unused, so just read the bytes and don't set any variables.
				objectInputStream.readInt();
				// This field is the number of keys in the file
				int numberOfEntries = objectInputStream.readInt();
				List<FeatureKey> keyList = new ArrayList<FeatureKey>();

				// Loop through all the different features.
				for (int index = 0; index < numberOfEntries; index++) {
					FeatureKey featureKey = new FeatureKey();
					keyList.add(featureKey);

					// Get the key version
					int keyVersion = objectInputStream.readInt();
					featureKey.setKeyVersion(keyVersion);
					// The version is stored on the key before the check, but any value other than
					// 1 aborts the whole file, so no key from it is returned.
					if (keyVersion != 1){
						throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.invalidFeatureKey, null);
					}
					
					// Get the (feature) capability and set it on the feature key
					int capabilityCode = objectInputStream.readInt();
					// Codes with no matching Capability value fall back to __UNDEFINED rather than
					// failing.
					Capability keyCapability = Capability.__UNDEFINED;

					for (Capability capability : Capability.values()) {
						if (capability.value == capabilityCode) {
							keyCapability = capability;
							break;
						}
					}
					featureKey.setCapability(keyCapability);
					
					// Get the safe id for this key
					byte[] keySafeId = (byte[]) objectInputStream.readObject();				
					// The key's safe id must equal the device WWN decoded from hex, byte for byte;
					// a key made for another array raises invalidSafeId. The stored SAIdentifier
					// is built from the device WWN string.
					String safeIdWwn = device.getGraph().getSa().getSafeId().getWorldWideName();
					byte[] deviceSafeId = ByteUtils.hexStringToByteArray(safeIdWwn);
					if (!Arrays.equals(keySafeId, deviceSafeId)){
						throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.invalidSafeId, null);
					}
					SAIdentifier saId = new SAIdentifier();
					saId.setWorldWideName(safeIdWwn);
					featureKey.setSaId(saId);
					
					byte[] digest = (byte[]) objectInputStream.readObject();
					// Digest bytes are stored on the key as a hex string.
					featureKey.setDigest(ByteUtils.getHexString(digest));
				}
				featureKeys = keyList.toArray(new FeatureKey[keyList.size()]);
			}
		} finally {
			// Closing here also closes the stream the caller built; the caller closes it again in
			// its own finally block.
			if (objectInputStream != null) {
				objectInputStream.close();
			}
		}
		return featureKeys;
	}
	
	
	private FeatureKey[] decodeVersionTwoKeyFile(DataInputStream dataInputStream)
			throws IOException, SanModelException {
		
		FeatureKey[] featureKeys = null;
		
		// Reading continues right after the preamble and signature: a file version int that must
		// equal FILE_VERSION, an entry count, then fixed-size records. readFully throws
		// EOFException on a short file; for example, two entries need 2 × 72 = 144 bytes after the
		// two header ints.
		int version = dataInputStream.readInt();
		if (version != FILE_VERSION) {
			throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.invalidFeatureKey, null);
		}

		// This field is the number of keys in the file
		int numberOfEntries = dataInputStream.readInt();
		List<FeatureKey> keyList = new ArrayList<FeatureKey>();
						
		for (int index = 0; index < numberOfEntries; index++) {
			FeatureKey featureKey = new FeatureKey();
			keyList.add(featureKey);
			
			// Key format version
			version = dataInputStream.readInt();
			featureKey.setKeyVersion(version);

			// 16 byte unique id region size
			byte[] uuidBytes = new byte[UNIQUE_ID_SIZE];
			dataInputStream.readFully(uuidBytes);
			featureKey.setKeyId(ByteUtils.getHexString(uuidBytes));

			// Get the (feature) capability and set it on the feature key

			// 4 byte submodel id as int
			int supportedFeatureBundleId = dataInputStream.readInt();
			featureKey.setSupportedFeatureBundleId(supportedFeatureBundleId);

			// 4 byte feature capability
			int capabilityCode = dataInputStream.readInt();
			// Codes with no matching Capability value fall back to __UNDEFINED rather than
			// failing.
			Capability keyCapability = Capability.__UNDEFINED;
			for (Capability capability : Capability.values()) {
				if (capability.value == capabilityCode) {
					keyCapability = capability;
					break;
				}
			}
			featureKey.setCapability(keyCapability);

			// 4 byte key count limit
			int limit = dataInputStream.readInt();
			featureKey.setLimit(limit);

			// 4 byte duration
			int duration = dataInputStream.readInt();
			featureKey.setDuration(duration);

			// 16 byte storage array identifier
			byte[] saIdentifierBytes = new byte[UNIQUE_ID_SIZE];
			dataInputStream.readFully(saIdentifierBytes);
			
			// The 16-byte field can only match when the device WWN decodes to exactly those 16
			// bytes; otherwise the file is rejected with invalidSafeId.
			String deviceSafeId = device.getGraph().getSa().getSafeId().getWorldWideName();
			if (!Arrays.equals(saIdentifierBytes, ByteUtils.hexStringToByteArray(deviceSafeId))) {
				throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.invalidSafeId, null);
			}

			SAIdentifier saId = new SAIdentifier();
			saId.setWorldWideName(deviceSafeId);
			featureKey.setSaId(saId);
			
	
			// 20 byte digest
			byte[] digestBytes = new byte[DIGEST_SIZE];
			dataInputStream.readFully(digestBytes);

			featureKey.setDigest(ByteUtils.getHexString(digestBytes));
		}
		featureKeys = keyList.toArray(new FeatureKey[keyList.size()]);
	
		return featureKeys;
	}
	
	/**
	 * A file that starts with anything other than PREAMBLE raises invalidFeatureKey instead of
	 * returning false. False means the preamble matched but the readUTF signature (a two-byte
	 * length followed by modified UTF-8) is not VERSION_TWO_SIGNATURE.
	 */
	private boolean isVersionTwoKeyFile(final DataInputStream dataInputStream) throws IOException, SanModelException {
		// Preamble, length of 5 bytes, precedes the key file contents
        byte[] preamble = new byte[PREAMBLE_SIZE];
        dataInputStream.readFully(preamble);
		if (!Arrays.equals(preamble, PREAMBLE)) {
			throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.invalidFeatureKey, null);
		}		
        
		// Length-prefixed UTF signature
		String signatureAsString = dataInputStream.readUTF();
		if (!signatureAsString.equals(VERSION_TWO_SIGNATURE)) {
			return false;
		}
		return true;
	}
	
	/**
	 * Reads in order: the signature string, a key version int, an ignored int, a second version
	 * int that overwrites the first, source and target submodel ids, a display-name string that is
	 * read and dropped, the safe id bytes and the digest bytes. Only BundleKey and byte[] class
	 * descriptors are admitted by the stream's filter.
	 */
	@SuppressFBWarnings(value = "DLS_DEAD_LOCAL_STORE, UNSAFE_DESERIALIZATION", justification = "07/13/18:Intentional:asmith")
	protected BundleKey decodeBundleKeyFile(final InputStream inputStream) throws IOException, ClassNotFoundException, SanModelException {
		ValidatingObjectInputStream objectInputStream = null;
		BundleKey bundleKey = new BundleKey();
		try {
			objectInputStream = new ValidatingObjectInputStream(inputStream);
			objectInputStream.accept(BundleKey.class);
			objectInputStream.accept(byte[].class);
			String signature = (String) objectInputStream.readObject();
			if (!signature.equals(FEATURE_PACK_SIGNATURE)) {
				throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.invalidBundleKey, null);
			} else {
				// Key version
				int version = objectInputStream.readInt();
				bundleKey.setKeyVersion(version);
				// This field is unused, so just read the bytes and don't set any variables.
				objectInputStream.readInt();
				// Key version
				version = objectInputStream.readInt();
				bundleKey.setKeyVersion(version);
				// The source submodel ID for the bundle key
				int sourceID = objectInputStream.readInt();
				bundleKey.setSourceSubmodelId(Integer.toString(sourceID));
				// The target submodel ID for the bundle key
				int targetID = objectInputStream.readInt();
				bundleKey.setTargetSubmodelId(Integer.toString(targetID));
				// The display name of the bundle key
				String fileName = (String) objectInputStream.readObject();
				
				// Get the safe id of the array against which the bundle key will apply
				String deviceSafeId = device.getGraph().getSa().getSafeId().getWorldWideName();
				byte[] keySafeId = (byte[]) objectInputStream.readObject();
				// The key's safe id must equal the device WWN decoded from hex, byte for byte, or
				// invalidSafeId is raised.
				if (!Arrays.equals(keySafeId, ByteUtils.hexStringToByteArray(deviceSafeId))) {
					throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.invalidSafeId, null);
				}
				SAIdentifier saId = new SAIdentifier();
				saId.setWorldWideName(deviceSafeId);
				bundleKey.setSaId(saId);
			
				byte[] digest = (byte[]) objectInputStream.readObject();
				bundleKey.setDigest(ByteUtils.getHexString(digest));
			}

		} catch (InvalidClassException e) {
			// A class rejected by the filter becomes invalidBundleKey with a readable message;
			// other I/O and ClassNotFound errors propagate unchanged.
			throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.invalidBundleKey,
					new Exception("The provided file does not contain the expected bundle key information."));
		} finally {
			if (objectInputStream != null) {
				objectInputStream.close();
			}
		}
		// bundleKey is created before the try and never reassigned, so a normal return is never
		// null.
		return bundleKey;
	}
}

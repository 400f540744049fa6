/*
 * Base for the REST resource classes. It finds the target storage device either by id or WWN, or
 * from stateless request headers, records the device in the logging MDC and checks that its object
 * graph is current. It also validates request bodies and wraps results in streaming JSON or
 * file-download responses. Multipart uploads are copied into temp files under a size cap that is
 * shared across threads. Subclasses set the request before calling getDeviceOrThrowException,
 * because stateless lookup reads the request headers.
 */
package com.ni.eseries.aa.restapi.servants;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Throwables;
import com.google.common.collect.Maps;
import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.devicemgt.DeviceManager;
import com.ni.eseries.aa.devicemgt.devicemgt.DeviceManagerFactory;
import com.ni.eseries.aa.devicemgt.devicemgt.StatelessRequest;
import com.ni.eseries.aa.devicemgt.model.exceptions.ExceptionTypes;
import com.ni.eseries.aa.devicemgt.model.exceptions.InvalidParameterException;
import com.ni.eseries.aa.devicemgt.model.exceptions.SanModelException;
import com.ni.eseries.aa.restapi.HttpServletRequestFilter;
import com.ni.eseries.aa.restapi.NamedStreamingOutput;
import com.ni.eseries.aa.restapi.ObjectMapperFactory;
import com.ni.eseries.aa.restapi.ParamValidator;
import com.ni.eseries.aa.restapi.beans.ControllerSelection;
import com.ni.eseries.aa.restapi.beans.SizeUnit;
import com.ni.eseries.aa.restapi.beans.StorageSystemStatus;

import devmgr.api.symbol.Controller;
import devmgr.api.symbol.ObjectBundle;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentMap;

import javax.annotation.Nullable;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.validation.constraints.NotNull;
import javax.ws.rs.Consumes;
import javax.ws.rs.Produces;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.StreamingOutput;
import javax.ws.rs.core.UriInfo;
import javax.xml.bind.JAXBException;

import org.apache.commons.fileupload.FileItemFactory;
import org.apache.commons.fileupload.FileItemIterator;
import org.apache.commons.fileupload.FileItemStream;
import org.apache.commons.fileupload.FileUploadBase;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.io.FileSystemUtils;
import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;

@Produces(MediaType.APPLICATION_JSON)
@Consumes(MediaType.APPLICATION_JSON)
public class ArrayDataHandlers {
	private static final Logger LOG = LoggerFactory.getLogger(ArrayDataHandlers.class);
	/**
	 * One mapper is created when the class loads and is shared by every JSON stream writer below
	 * that is not given its own mapper.
	 */
	final static ObjectMapper jsonMapper;
	static {
		ObjectMapperFactory.getInstance();
		jsonMapper = ObjectMapperFactory.getObjectMapper();
	}

	/**
	 * HTTP status codes passed to WebApplicationException. A failed stateless lookup gives 422 and
	 * an unknown device gives 404.
	 */
	public static final int INVALID_PARAM = 422;
	public static final int OBJECT_NOT_FOUND = 404;
	public static final int NOT_ALLOWED = 405;

	public static final String UPLOAD_FORM_DATA_PARAM_FILE = "file";
	public static final String UPLOAD_FORM_DATA_PARAM_KEY_FILE = "keyFile";
	public static final String UPLOAD_FORM_DATA_PARAM_KEY_FILE_LOWER_CASE = "keyfile";
	public static final String UPLOAD_FORM_DATA_PARAM_BACKUP_FILE = "backupFile";

	private static final String MDC_DEVICE_KEY = "deviceId";
	/**
	 * checkFileNameForIllegalCharacters scans this array in order, so the character reported is
	 * the first one in this list that the name contains, not the first one in the name.
	 */
	private static final char[] ILLEGAL_CHARACTERS = {'/', '\n', '\r', '\t', '\0', '\f', '`', '?', '*', '\\', '<', '>',
			'|', '"', ':'};

	/**
	 * Magic string that indicates we're in stateless mode.
	 */
	protected static final String STATELESS_PATH = "stateless";
	/**
	 * These headers are read only when the path id equals "stateless", ignoring case. A missing
	 * header reaches StatelessRequest as null.
	 */
	protected static final String STATELESS_MGMT_PATH_HEADER = "x-netapp.mgr-paths";
	protected static final String STATELESS_SA_PASSWORD_HEADER = "x-netapp-sa-password";
	protected static final String STATELESS_WWN_HEADER = "x-netapp-wwn";
	protected static final String STATELESS_CLIENT_ID_HEADER = "x-netapp-webapi-client-token";
	protected static final String STATELESS_TIMEOUT_HEADER = "x-netapp-system-create-timeout";

	/**
	 * JAX-RS may inject this field, but the no-arg constructor, init and subclass constructors can
	 * also set it. getDeviceOrThrowException needs it to be non-null before it will use stateless
	 * mode.
	 */
	@Context
	public HttpServletRequest request;

	@Context
	public HttpServletResponse response;

	/*
	 * Grab the current request from the filter.
	 */
	public ArrayDataHandlers() {
		// Taking the request from the filter lets stateless lookups work for instances that are
		// not built by JAX-RS injection.
		this.request = HttpServletRequestFilter.getHttpServletRequest();
	}

	/**
	 * Replaces both fields and returns this, so a call can be chained right after construction.
	 */
	public ArrayDataHandlers init(HttpServletRequest request, HttpServletResponse response) {
		this.request = request;
		this.response = response;
		return this;
	}

	/**
	 * Passes allowOffline as false, so a device whose object graph is not current gives 424.
	 */
	public StorageDevice getDeviceOrThrowException(String idOrWWN) {
		return getDeviceOrThrowException(idOrWWN, false);
	}

	public StorageDevice getDeviceOrThrowException(String idOrWWN, boolean allowOffline) {
		DeviceManagerFactory factory = DeviceManagerFactory.getInstance();
		DeviceManager mgr = factory.getDeviceManager();
		StorageDevice device = null;

		// A null idOrWWN throws NullPointerException here. With no request, even "stateless" is
		// looked up as an ordinary id.
		if (idOrWWN.toLowerCase().equals(STATELESS_PATH) && request != null) {

			// First, grab all of the headers.
			String paths = request.getHeader(STATELESS_MGMT_PATH_HEADER);
			String sapwd = request.getHeader(STATELESS_SA_PASSWORD_HEADER);
			String arraywwn = request.getHeader(STATELESS_WWN_HEADER);
			String clientid = request.getHeader(STATELESS_CLIENT_ID_HEADER);
			String timeout = request.getHeader(STATELESS_TIMEOUT_HEADER);

			// Create a stateless object.
			StatelessRequest statelessRequest = new StatelessRequest(clientid, arraywwn, paths, sapwd, timeout);

			// Shift into stateless mode. This may throw an exception.
			try {
				device = mgr.getDevice(statelessRequest);
			} catch (SanModelException se) {
				// Any model error in stateless setup, such as bad headers, becomes 422 with no
				// body detail.
				throw new WebApplicationException(INVALID_PARAM);
			}
		} else {
			// Not stateless--look it up.
			device = mgr.getDevice(idOrWWN);
		}
		if (device == null) {
			// The requested id goes into the MDC even on failure, so log lines still name it. On
			// success the device's own id is stored instead, so a WWN lookup logs the id. Nothing
			// here clears this thread-local entry.
			MDC.put(MDC_DEVICE_KEY, idOrWWN);
			throw new WebApplicationException(OBJECT_NOT_FOUND);
		} else {
			MDC.put(MDC_DEVICE_KEY, device.getId());
		}

		// Callers that pass true get the device even when its graph is stale. The refresh below
		// still runs only for a current graph.
		if (!allowOffline) {
			StorageSystemStatus status = device.getStatus();
			if (!status.isObjectGraphCurrent()) {
				throw new WebApplicationException("ObjectGraph is not current! Storage-System status: " + status, 424);
			}
		}

		// The property is read on every call. A missing value makes Boolean.valueOf return false,
		// which turns the refresh off.
		Boolean loadBalanceEnabled = Boolean.valueOf(mgr.getConfiguredProperties().getProperty("load-balance.enabled"));
		if (loadBalanceEnabled) {
			try {
				// The refresh waits for a new graph only when the graph is already current. Any
				// failure is logged at debug level and the device is returned anyway.
				if (device.getStatus().isObjectGraphCurrent()) {
					device.requestAndWaitForUpdate();
				}
			} catch (Exception ignored) {
				LOG.debug("We failed to update the graph for device {}.", idOrWWN);
			}
		}
		return device;
	}

	/**
	 * A null body is reported against the parameter name "body". Otherwise every field that
	 * ParamValidator rejects is reported in one exception.
	 */
	public void validateParameter(Object req) throws InvalidParameterException {
		ParamValidator validator = new ParamValidator();

		if (req == null) {
			throw new InvalidParameterException("Valid input data is required to complete this operation", "body");
		}
		List<String> invalidFields = validator.validate(req);
		if (invalidFields.size() > 0) {
			throw new InvalidParameterException(invalidFields);
		}
	}

	/**
	 * Creates a response body for the POST calls
	 * 
	 * @param response
	 *            -> The response
	 * @param uriInfo
	 *            -> The URI information
	 * @param id
	 *            -> The ID if there is one
	 * @return ResponseBuilder -> The final response.
	 * @throws IOException
	 * @throws JAXBException
	 * @throws URISyntaxException
	 */
	protected Response.ResponseBuilder mkResponseAsStream(Object response, UriInfo uriInfo, String id)
			throws IOException, JAXBException, URISyntaxException {

		// This builds a 201 Created whose Location is the request path plus the id. For example,
		// ".../volumes" and "3" give ".../volumes/3".
		String path = buildLocation(uriInfo, id);
		URI location = new URI(path);
		Response.ResponseBuilder builder = mkResponseAsStream(response, Response.created(location));
		return builder;
	}

	/**
	 * Resolve the specified controller selection type to a controller instance.
	 *
	 * @param device
	 *            the storage device.
	 * @param controller
	 *            the controller selection.
	 * @return The resolved Controller, or null if a specific controller could not be determined.
	 */
	public static @Nullable Controller resolveController(@NotNull StorageDevice device,
			@Nullable ControllerSelection controller) {
		Controller ret;

		// Returning null for auto or for no selection leaves the choice of controller to the
		// caller.
		if (null == controller || ControllerSelection.auto == controller) {
			ret = null;
		} else {
			ObjectBundle bundle = device.getGraph();

			if (null == bundle) {
				ret = null;
			} else {
				Controller[] controllers = bundle.getController();
				Map<Integer, Controller> controllerMap = Maps.newHashMapWithExpectedSize(controllers.length);

				for (Controller c : controllers) {
					// Controllers are keyed by slot number. If two report the same slot, the later
					// one in the array replaces the earlier.
					controllerMap.put(c.getPhysicalLocation().getSlot(), c);
				}

				Set<Integer> keys = controllerMap.keySet();
				Integer key = null;

				if (!keys.isEmpty()) {
					if (ControllerSelection.a.equals(controller)) {
						// Selection a takes the lowest slot and b takes the highest. With slots
						// {0, 1}, a gives slot 0 and b gives slot 1. With a single controller,
						// both give the same one.
						key = Collections.min(keys);
					} else if (ControllerSelection.b.equals(controller)) {
						key = Collections.max(keys);
					}

					// For any selection other than a or b, key stays null, and the HashMap lookup
					// returns null.
					ret = controllerMap.get(key);
				} else {
					ret = null;
				}
			}
		}

		return ret;
	}

	/**
	 * This method is used to build the location
	 * 
	 * @param uriInfo
	 * @param id
	 * @return String containing the URI
	 */
	private String buildLocation(UriInfo uriInfo, String id) {
		String basePath = uriInfo.getAbsolutePath().toString();
		StringBuilder builder = new StringBuilder(basePath);
		// This avoids a double slash when the absolute path already ends in "/".
		if (!basePath.endsWith("/")) {
			builder.append("/");
		}
		builder.append(id);

		return builder.toString();
	}

	protected Response.ResponseBuilder mkResponseAsStream(Object response, Response.ResponseBuilder builder)
			throws IOException, JAXBException {
		// Serialization happens when the container writes the body, not when the builder is
		// returned. Mapping errors therefore appear during the write. The status already set on
		// the given builder, such as 201, is kept.
		StreamingOutput stream = new StreamingOutput() {
			@Override
			public void write(OutputStream os) throws IOException, WebApplicationException {
				jsonMapper.writeValue(os, response);
			}
		};
		builder.entity(stream);
		return builder;
	}

	/**
	 * Same as the one-argument form, but with a caller-chosen mapper, for example for different
	 * serialization settings. The status is 200.
	 */
	protected Response.ResponseBuilder mkResponseAsStream(ObjectMapper mapper, Object response) {
		StreamingOutput stream = new StreamingOutput() {
			@Override
			public void write(OutputStream os) throws IOException, WebApplicationException {
				mapper.writeValue(os, response);
			}
		};
		return Response.ok(stream);
	}

	/**
	 * Wraps the input object with a StreamingOutput object, then create a Response using the Response.ok(). We do this
	 * because we want to return an object, which is serialized into a JSON, in the response body.
	 * 
	 * @param response
	 *            -> Object that will be added to the response body
	 * @return ResponseBuilder -> The new response
	 */
	protected Response.ResponseBuilder mkResponseAsStream(Object response) {
		StreamingOutput stream = new StreamingOutput() {
			@Override
			public void write(OutputStream os) throws IOException, WebApplicationException {
				jsonMapper.writeValue(os, response);
			}
		};
		return Response.ok(stream);
	}

	/**
	 * Streams the file in 8192-byte chunks when the body is written. The file is opened then, not
	 * when this method returns, so it must still exist at write time.
	 */
	protected Response.ResponseBuilder mkFileResponse(final File file) {
		NamedStreamingOutput namedOutputStream = new NamedStreamingOutput() {
			@Override
			public String getName() {
				return file.getName();
			}

			@Override
			public void write(OutputStream outputStream) throws IOException {
				try (FileInputStream fileInputStream = new FileInputStream(file)) {
					byte[] byteBuffer = new byte[8192];
					int numberBytesRead = fileInputStream.read(byteBuffer);
					while (numberBytesRead > 0) {
						outputStream.write(byteBuffer, 0, numberBytesRead);
						numberBytesRead = fileInputStream.read(byteBuffer);
					}
				} catch (Exception e) {
					LOG.error("Exception received while writing to the OutputStream.", e);
					// Unchecked exceptions are rethrown after logging, so the container sees the
					// failure.
					Throwables.throwIfUnchecked(e);
				}
			}
		};
		return mkFileResponse(namedOutputStream);
	}

	/**
	 * Creates an octet-stream Response using Response.ok() that sends the named stream as a file attachment.
	 * 
	 * @param stream
	 *            -> Named output stream that will be added to the response body
	 * @return ResponseBuilder -> The new response
	 */
	protected Response.ResponseBuilder mkFileResponse(NamedStreamingOutput stream) {
		// The name goes into the header inside quotes. The nosniff header tells browsers not to
		// guess a content type other than octet-stream.
		return Response.ok(stream, MediaType.APPLICATION_OCTET_STREAM)
				.header("Content-Disposition", "attachment;filename=\"" + stream.getName() + "\"")
				.header("X-Content-Type-Options", "nosniff");
	}

	/**
	 * The upload limit is min((free temp space − bytes reserved by uploads in progress) × 0.2, 2
	 * GB). For example, 5 GB free with 1 GB reserved gives 0.8 GB, and 20 GB free with nothing
	 * reserved is capped at 2 GB.
	 */
	private static final double MAXIMUM_FILE_PERCENTAGE = 0.2;
	private static final long LARGE_FILE_SIZE = SizeUnit.gb.toBytes(2L);
	/**
	 * Maps each upload call's random UUID to its declared Content-Length. It is shared by all
	 * threads so that concurrent uploads reduce each other's limit.
	 */
	private static final ConcurrentMap<String, Long> uploadsInProgress = Maps.newConcurrentMap();

	private static long getUploadLimitInBytes() throws IOException {
		String dir = System.getProperty("java.io.tmpdir");
		// freeSpaceKb reports kilobytes, so the value is converted to bytes before the reserved
		// sizes are subtracted.
		long freeSpace = SizeUnit.kb.toBytes(FileSystemUtils.freeSpaceKb(dir));
		for (Long value : uploadsInProgress.values()) {
			freeSpace = freeSpace - value;
		}
		return (long) Math.min((freeSpace * MAXIMUM_FILE_PERCENTAGE), LARGE_FILE_SIZE);
	}

	/**
	 * Upload the file from the multipart/formdata content type HTTP request.
	 *
	 * @param headers
	 *            The HTTP headers.
	 * @param formParam
	 *            The name of the form parameter whose data is desired.
	 * @param request
	 *            The raw HTTP request.
	 * @return An Optional containing the path to the uploaded temporary file.
	 * @throws SanModelException
	 */
	static Optional<Path> downloadFileFromFileFormData(HttpHeaders headers, String formParam,
			HttpServletRequest request) throws SanModelException {
		// Each call gets its own key, so the finally block can remove exactly this upload's
		// reservation.
		String uuid = UUID.randomUUID().toString();
		try {
			// A request that is not multipart skips everything and falls through to the empty
			// result.
			if (ServletFileUpload.isMultipartContent(request)) {
				FileItemFactory factory = new DiskFileItemFactory();
				ServletFileUpload upload = new ServletFileUpload(factory);

				long uploadLimit = getUploadLimitInBytes();
				// The library enforces this per-item limit while streaming. Exceeding it surfaces
				// as a FileUploadIOException whose cause is FileSizeLimitExceededException, which
				// is handled below.
				upload.setFileSizeMax(uploadLimit);
				// Check if the file size is larger than the upload limit, even before the file is uploaded.
				try {
					String contentLength = headers.getRequestHeaders().getFirst(HttpHeaders.CONTENT_LENGTH);
					if (contentLength != null) {
						// Content-Length covers the whole multipart body, so an oversize request
						// is rejected before any data is read. A header that cannot be parsed
						// skips this check and leaves only the streaming limit. A negative value
						// is recorded as 0.
						long fileSize = Long.valueOf(contentLength);
						if (fileSize > uploadLimit) {
							throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.fileTooLarge, null);
						}
						// If this file can be uploaded, keep track of all uploads in progress.
						uploadsInProgress.put(uuid, Math.max(fileSize, 0L));
					}
				} catch (NumberFormatException e) {
					// This header couldn't be parsed. We'll be able to check the size of the file while uploading.
				}
				// The iterator reads parts in stream order and skips every part whose field name
				// differs. Only the first matching part is saved and returned.
				FileItemIterator iterator = upload.getItemIterator(request);
				if (iterator != null) {
					while (iterator.hasNext()) {
						FileItemStream item = iterator.next();
						String field = item.getFieldName();
						if (!formParam.equals(field)) {
							continue;
						}
						// The field matches the requested form parameter, so treat it as the file.
						String filename = item.getName();
						InputStream stream = item.openStream();
						// The empty prefix and the client's filename as suffix create the file in
						// the default temp directory. The next line grants read permission to the
						// owner only.
						Path path = Files.createTempFile("", filename);
						path.toFile().setReadable(true, true);
						try (FileOutputStream fos = new FileOutputStream(path.toFile());
								BufferedOutputStream os = new BufferedOutputStream(fos)) {
							IOUtils.copyLarge(stream, os);
						} catch (IOException e) {
							try {
								// A partial file is deleted before the IOException is rethrown,
								// and the catch below reports it as fileUploadError.
								Files.deleteIfExists(path);
							} catch (IOException ie) {
								LOG.warn("Unable to remove the temporary upload file!", ie);
							}
							throw e;
						}
						// Returning from inside the try still runs the finally block, so the
						// reservation is released once the file is written.
						return Optional.of(path);
					}
				}
			}
		} catch (FileUploadBase.FileUploadIOException e) {
			// This catch must come before the broader IOException catch, because
			// FileUploadIOException is an IOException. Only a size-limit cause maps to
			// fileTooLarge.
			if (e.getCause() instanceof FileUploadBase.FileSizeLimitExceededException) {
				throw SanModelException.mkDevlibException(ExceptionTypes.fileTooLarge, e);
			}
			throw SanModelException.mkDevlibException(ExceptionTypes.fileUploadError, e, formParam);
		} catch (FileUploadException | IOException e) {
			throw SanModelException.mkDevlibException(ExceptionTypes.fileUploadError, e, formParam);
		} finally {
			// This runs on every path, including when no reservation was made. Removing a missing
			// key does nothing.
			uploadsInProgress.remove(uuid);
		}
		// Reached when the request is not multipart or when no part has the requested field name.
		LOG.warn("No file found with formData param {}.", formParam);
		return Optional.empty();
	}

	/*
	 * The stream name has the form <prefix>__<filename>; only the part after "__" is sent as the attachment name.
	 */
	protected Response.ResponseBuilder mkPrivateFileResponse(NamedStreamingOutput stream) {
		// The name must contain "__". For example, "abc__report.txt" sends "report.txt". With
		// "a__b__c" only "b" is used, and a name with no "__" throws
		// ArrayIndexOutOfBoundsException.
		String[] filename = stream.getName().split("__");
		return Response.ok(stream, MediaType.APPLICATION_OCTET_STREAM)
				.header("Content-Disposition", "attachment;filename=\"" + filename[1] + "\"")
				.header("X-Content-Type-Options", "nosniff");
	}

	/**
	 * Check a supplied filename against a set of invalid characters.
	 *
	 * @param filename
	 *            The filename @nullable.
	 * @param parameterName
	 *            The name of the parameter under test. @nullable
	 */
	static void checkFileNameForIllegalCharacters(@Nullable String filename, @Nullable String parameterName) {
		// A null filename passes without a check. The first illegal character found becomes a
		// parameter error for parameterName.
		if (filename != null) {
			for (char illegalCharacter : ILLEGAL_CHARACTERS) {
				if (filename.indexOf(illegalCharacter) != -1) {
					throw new InvalidParameterException(
							"The filename provided contains the illegal character '" + illegalCharacter + "'.",
							parameterName);
				}
			}
		}
	}

}

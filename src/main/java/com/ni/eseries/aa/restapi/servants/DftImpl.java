/*
 * Offers DFT operations on one storage system in two ways: a framed binary exchange over TCP, and
 * enabling or disabling DFT by running a local script under sudo. The constructor resolves the
 * system from the path before either handler runs. issueCommand writes an 8-byte header, an 8-byte
 * version and an 8-byte length. It then requires an 8-byte all-zero acknowledgement, sends the
 * JSON followed by a NUL, and reads a length-prefixed reply that becomes the response body.
 * setState picks the script arguments from the requested state, waits up to SCRIPT_TIMEOUT seconds
 * and maps the exit code to 204 or 503.
 */
package com.ni.eseries.aa.restapi.servants;

import com.google.common.base.Charsets;
import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.model.exceptions.ExceptionTypes;
import com.ni.eseries.aa.devicemgt.model.exceptions.SanModelException;

import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;
import io.swagger.annotations.Extension;
import io.swagger.annotations.ExtensionProperty;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.net.ConnectException;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.concurrent.TimeUnit;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;
import javax.xml.bind.annotation.XmlElement;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Path("storage-systems/{system-id}/dft/")
public class DftImpl extends ArrayDataHandlers {

   private static final Logger LOG = LoggerFactory.getLogger(DftImpl.class);

   /**
    * Script that setState runs through sudo; the -d argument selects disable.
    */
   private static final String BINARY = "/usr/lib/eseries-dftapi/bin/dftapiset";

   /**
    * Seven ASCII characters plus a NUL make exactly 8 bytes, the same width as the version and
    * length fields sent after it.
    */
   private static final byte[] HEADER = "EOS-DFT\0".getBytes(Charsets.UTF_8);

   /**
    * The protocol version as an 8-byte big-endian number, here 1.
    */
   private static final byte[] VERSION = new byte[]{0, 0, 0, 0, 0, 0, 0, 1};

   /**
    * TCP port on host eos-this that issueCommand connects to; it also appears in the
    * connection-failure message.
    */
   private static final int PORT = 2575;

   /**
    * Seconds setState waits for the script before reporting a timeout.
    */
   private static final int SCRIPT_TIMEOUT = 5;

   /**
    * Set once by the constructor for the system named in the path.
    */
   private StorageDevice device;

   /**
    * JAX-RS injects the servlet request and the system-id path value; the request goes into the
    * inherited field before the device lookup runs.
    */
   public DftImpl(
            @Context
                     HttpServletRequest request,
            @ApiParam(name = "system-id", value = "The id of the storage-system", required = true)
            @PathParam("system-id")
                     String arrayIdOrWwn) {
      this.request = request;
      device = getDeviceOrThrowException(arrayIdOrWwn);
   }

   @POST
   @ApiOperation(
            value = "Issue a given DFT operation on the storage-system",
            response = String.class,
            nickname = "post-IssueDFT",
            notes = "",
            extensions =
            {
                     @Extension(
                              properties =
                              {
                                       @ExtensionProperty(name = "x-mode", value = "embedded")})})
   @ApiResponses(value =
   {
            @ApiResponse(code = 404, message = "StorageDevice not found"),
            @ApiResponse(code = 424, message = "StorageDevice offline")})
   public Response issueCommand(final String json)
            throws Exception
   {
      // The full command JSON goes to the debug log.
      LOG.debug("We received json={}", json);

      // Try-with-resources closes the output stream, the input stream and then the socket, whether
      // the exchange succeeds or throws.
      try (Socket socket = new Socket("eos-this", PORT);
                        BufferedInputStream in = new BufferedInputStream(socket.getInputStream());
                        BufferedOutputStream out =
                                 new BufferedOutputStream(socket.getOutputStream())) {

         out.write(HEADER);
         LOG.debug("Sending header={}", HEADER);
         out.write(VERSION);
         LOG.debug("Sending version={}", VERSION);

         // ByteBuffer is big-endian by default, so a length of 2 is sent as seven zero bytes and
         // then 2. The value is json.length(), a count of UTF-16 chars that leaves out the NUL
         // added later, so "{}" announces 2 while 3 bytes follow.
         final byte[] len = ByteBuffer.allocate(8).putLong(json.length()).array();
         LOG.debug("Sending json length={}", len);
         out.write(len);
         // Flushing pushes the buffered prefix to the peer before the blocking read below; without
         // it both sides would wait.
         out.flush();

         // readFully returns exactly 8 bytes or throws EOFException if the peer closes first.
         byte[] headerResponse = IOUtils.readFully(in, 8);
         // The 8 bytes are read as one signed big-endian number, so any non-zero byte makes the
         // value non-zero and rejects the command.
         final BigInteger bigInteger = new BigInteger(headerResponse);
         if (bigInteger.longValue() != 0) {
            LOG.warn("We received {} as the header response value!", headerResponse);
            throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.invalidParameter, null);
         }

         // The JSON is sent only after the zero acknowledgement, encoded as UTF-8 and ended by a
         // NUL byte.
         byte[] jsonInput = (json + '\0').getBytes(Charsets.UTF_8);
         out.write(jsonInput);
         out.flush();

         byte[] dataLenRaw = IOUtils.readFully(in, 8);
         // The reply length comes as 8 big-endian bytes, and intValue keeps only the low 32 bits;
         // bytes ending 01 00 give 256.
         int dataLen = new BigInteger(dataLenRaw).intValue();
         LOG.debug("Expecting a JSON response with length={}.", dataLen);

         // Exactly dataLen bytes are read and returned as a UTF-8 string with status 200, with no
         // further parsing.
         byte[] rawJsonData = IOUtils.readFully(in, dataLen);
         return Response.ok(new String(rawJsonData, Charsets.UTF_8)).build();

      } catch (ConnectException e) {
         // Only a refused or failed connection becomes connectionfailed; any other IOException
         // leaves the method unchanged.
         throw SanModelException.createException(ExceptionTypes.connectionfailed, String.format(
                  "We have failed to connect to port %s on the storage-system.", PORT));
      }
   }

   /**
    * POST to configure turns the DFT capability on or off by running the script, and returns no
    * body on success.
    */
   @POST
   @ApiOperation(
            value = "Issue a given DFT operation on the storage-system",
            response = String.class,
            nickname = "post-configureDFT",
            notes = "This endpoint will allow a developer to enable/disable the DFT capabilities present within CFW for development/debug use.",
            extensions =
            {
                     @Extension(
                              properties =
                              {
                                       @ExtensionProperty(name = "x-mode", value = "embedded")})})
   @ApiResponses(value =
   {
            @ApiResponse(code = 404, message = "StorageDevice not found"),
            @ApiResponse(code = 424, message = "StorageDevice offline"),
            @ApiResponse(code = 500, message = "We failed to make the request"),
            @ApiResponse(code = 503, message = "Enable/Disable script failed")})
   @Path("configure")
   public Response setState(DftStateRequest request)
            throws Exception
   {
      validateParameter(request);

      final ProcessBuilder builder = new ProcessBuilder();
      // A missing state is treated as enable, matching the defaultValue declared on the field.
      switch (request.getState() == null ? DftState.enable : request.getState()) {
         case disable:
            // Disable passes -d; enable runs the script with no arguments.
            builder.command("sudo", BINARY, "-d");
            break;
         case enable:
         default:
            builder.command("sudo", BINARY);
      }

      try {
         // inheritIO links the script's stdin, stdout and stderr to this JVM's. If the process
         // cannot be started, start throws IOException, which the catch below turns into 500.
         Process proc = builder.inheritIO().start();
         // waitFor returns false if the script is still running after 5 seconds, and that case is
         // reported as a timeout.
         boolean successful = proc.waitFor(SCRIPT_TIMEOUT, TimeUnit.SECONDS);
         if (!successful)
            throw SanModelException.mkDevlibException(ExceptionTypes.timeout, null);
         // exitValue is read only after waitFor has reported that the process ended, so it cannot
         // throw here.
         int statusCode = proc.exitValue();

         Response response;
         // Exit status 0 gives 204 No Content; any other status gives 503 with no body.
         if (statusCode == 0) {
            response = Response.noContent().build();
            LOG.debug("We successfully set state={} for the DFT process.", request.getState());
         } else {
            response = Response.status(503).build();
            LOG.warn("We failed to set state={} of the DFG process in CFW. Script returned status={}",
                     request.getState(),
                     statusCode);
         }

         return response;
      } catch (IOException e) {
         // Covers only launch and I/O failures; an interrupt while waiting is not caught and
         // leaves the method.
         LOG.warn("Failed to {} the DFT process in CFW!", request.getState(), e);
         return Response.serverError().build();
      }
   }

   private static enum DftState {
      enable, disable
   }

   /**
    * Body of the configure request. Its state may be null, and setState treats null as enable.
    */
   private static class DftStateRequest {
      @XmlElement(defaultValue = "enable")
      private DftState state;

      public DftStateRequest() {
      }

      public DftStateRequest(final DftState state) {
         this.state = state;
      }

      public DftState getState() {
         return state;
      }

      public void setState(final DftState state) {
         this.state = state;
      }
   }
}

/*
 * Contract for working with CLI scripts on a device. It parses a script (optionally forcing
 * execution), executes a command with a context and a list of input files, saves an uploaded input
 * file from a stream, and streams back an output file as text or binary. Parsing and executing can
 * throw ResourcesInUseException.
 */
package com.ni.eseries.aa.servicemanager.serviceInterfaces;

import com.ni.eseries.aa.restapi.NamedStreamingOutput;
import com.ni.eseries.aa.restapiinternal.beans.CommonCliCommandRequest;
import com.ni.eseries.aa.restapiinternal.beans.CommonCliCommandResponse;
import com.ni.eseries.aa.restapiinternal.beans.CommonCliContext;
import com.ni.eseries.aa.restapiinternal.beans.CommonCliParseResponse;
import com.ni.eseries.aa.servicemanager.Service;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public interface DeviceCliService extends Service {

    CommonCliParseResponse parseScript(String deviceId, String scriptContents, boolean forceExecution) throws ResourcesInUseException;

    CommonCliCommandResponse executeCommand(String deviceId, CommonCliCommandRequest request, CommonCliContext context, List<String> inputFiles) throws ResourcesInUseException;

    String saveInputFile(String deviceId, String managerInputFile, InputStream managerInputFileStream) throws IOException;

    NamedStreamingOutput getOutputFile(String deviceId, String outputFileName, boolean binary);

}

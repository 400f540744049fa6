// Stand-in for the controller platform's CLI service (DeviceCliService): a script is commands each
// ended by ';'; the one command it runs is `show NAME [file="FILE"]`, which answers with the part of
// the array's object graph named NAME (drive, volume, host, ...) as JSON, as text or as an output file.
package com.loem.aa.services;

import com.fasterxml.jackson.databind.JsonNode;
import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.restapi.NamedStreamingOutput;
import com.ni.eseries.aa.restapi.ObjectMapperFactory;
import com.ni.eseries.aa.restapiinternal.beans.CommonCliCommand;
import com.ni.eseries.aa.restapiinternal.beans.CommonCliCommandRequest;
import com.ni.eseries.aa.restapiinternal.beans.CommonCliCommandResponse;
import com.ni.eseries.aa.restapiinternal.beans.CommonCliCommandResponse.OutputType;
import com.ni.eseries.aa.restapiinternal.beans.CommonCliCommandResponse.Status;
import com.ni.eseries.aa.restapiinternal.beans.CommonCliContext;
import com.ni.eseries.aa.restapiinternal.beans.CommonCliOutputFile;
import com.ni.eseries.aa.restapiinternal.beans.CommonCliParseResponse;
import com.ni.eseries.aa.servicemanager.serviceInterfaces.DeviceCliService;

import devmgr.api.symbol.ObjectBundle;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StandInDeviceCliService implements DeviceCliService {
    private static final String DIRECTORY = "cli";
    private static final Pattern SHOW = Pattern.compile("show\\s+(\\w+)(?:\\s+file=\"([^\"]+)\")?\\s*;?", Pattern.CASE_INSENSITIVE);

    @Override
    public ServiceType getType() {
        return ServiceType.deviceCliService;
    }

    @Override
    public CommonCliParseResponse parseScript(String deviceId, String scriptContents, boolean syntaxCheck) {
        CommonCliParseResponse response = new CommonCliParseResponse();
        List<CommonCliCommand> commands = new ArrayList<>();
        StringBuilder text = new StringBuilder();
        int line = 1;
        int column = 1;
        CommonCliCommand command = null;
        boolean quoted = false;
        for (char c : scriptContents.toCharArray()) {
            if (command == null && !Character.isWhitespace(c)) {
                command = new CommonCliCommand();
                command.setScriptLine(line);
                command.setScriptColumn(column);
            }
            quoted ^= c == '"';
            if (c == ';' && !quoted) {
                command.setCommand(text.toString().trim());
                commands.add(command);
                command = null;
                text.setLength(0);
            } else if (command != null) {
                text.append(c);
            }
            line += c == '\n' ? 1 : 0;
            column = c == '\n' ? 1 : column + 1;
        }
        if (command != null) {
            response.setErrorMessage(where(command) + ": the command does not end with ';'");
        }
        for (CommonCliCommand c : commands) {
            if (syntaxCheck && response.getErrorMessage() == null && !SHOW.matcher(c.getCommand()).matches()) {
                response.setErrorMessage(where(c) + ": unknown command " + c.getCommand());
            }
        }
        response.setCommands(commands);
        return response;
    }

    private static String where(CommonCliCommand command) {
        return "Line " + command.getScriptLine() + ", column " + command.getScriptColumn();
    }

    @Override
    public CommonCliCommandResponse executeCommand(String deviceId, CommonCliCommandRequest request, CommonCliContext context,
            List<String> inputFiles) {
        CommonCliCommandResponse response = new CommonCliCommandResponse();
        Matcher show = SHOW.matcher(request.getCommand().getCommand().trim());
        StorageDevice device = StandInServices.device(deviceId);
        ObjectBundle graph = device == null ? null : device.getGraph();
        if (!show.matches()) {
            return failed(response, Status.parseException, "Unknown command: " + request.getCommand().getCommand());
        } else if (graph == null) {
            return failed(response, Status.systemError, "The storage system's state is not available");
        }
        JsonNode all = ObjectMapperFactory.getObjectMapper().valueToTree(graph);
        JsonNode part = all.has(show.group(1)) ? all.get(show.group(1)) : all.findValue(show.group(1));
        if (part == null) {
            return failed(response, Status.invalidParameter, "The storage system has no " + show.group(1));
        }
        try {
            String output = ObjectMapperFactory.getObjectMapper().writerWithDefaultPrettyPrinter().writeValueAsString(part);
            if (show.group(2) == null) {
                response.setOutputType(OutputType.text);
                response.setOutputValue(output);
            } else {
                CommonCliOutputFile file = new CommonCliOutputFile();
                file.setUserFile(show.group(2));
                file.setOutputFileName(UUID.randomUUID().toString());
                Files.write(new File(StandInServices.directory(DIRECTORY), file.getOutputFileName()).toPath(),
                        output.getBytes(StandardCharsets.UTF_8));
                response.setOutputType(OutputType.file);
                response.setOutputFiles(Collections.singletonList(file));
            }
        } catch (IOException e) {
            return failed(response, Status.systemError, e.getMessage());
        }
        return response;
    }

    private static CommonCliCommandResponse failed(CommonCliCommandResponse response, Status status, String message) {
        response.setStatus(status);
        response.setErrorMessage(message);
        return response;
    }

    @Override
    public String saveInputFile(String deviceId, String managerInputFile, InputStream managerInputFileStream) throws IOException {
        String id = UUID.randomUUID().toString();
        Files.copy(managerInputFileStream, new File(StandInServices.directory(DIRECTORY), id).toPath());
        return id;
    }

    @Override
    public NamedStreamingOutput getOutputFile(String deviceId, String outputFileName, boolean autoDelete) {
        return StandInServices.stream(StandInServices.file(StandInServices.directory(DIRECTORY), outputFileName), autoDelete);
    }
}

/*
 * Serves REST calls that list, create, read, update, delete and test the syslog server entries of
 * one storage system. Each call reads the current list from the configuration that the settings
 * service loads. Each change writes the whole edited list back through the embedded syslog
 * service, so no entry is stored on its own. Calls that take an id first find the entry's position
 * with getIndex, which throws a not-found exception when nothing matches. They then load the list
 * again and use that position.
 */
package com.ni.eseries.aa.restapi.servants;

import com.ni.eseries.aa.devicemgt.AbstractSettingsService;
import com.ni.eseries.aa.devicemgt.EmbeddedSyslogService;
import com.ni.eseries.aa.devicemgt.SettingsServiceFactory;
import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.SyslogFactory;
import com.ni.eseries.aa.devicemgt.internal.V2;
import com.ni.eseries.aa.devicemgt.internal.V3;
import com.ni.eseries.aa.devicemgt.model.exceptions.ExceptionTypes;
import com.ni.eseries.aa.devicemgt.model.exceptions.SanModelException;
import com.ni.eseries.aa.restapi.beans.CallResponse;
import com.ni.eseries.aa.restapi.beans.SyslogServerRequest;
import com.ni.eseries.aa.restapi.beans.SyslogServerUpdateRequest;

import devmgr.api.model.settings.SettingsConfiguration;
import devmgr.api.model.settings.SyslogSettings;
import devmgr.api.model.syslog.SyslogServer;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;
import io.swagger.annotations.Extension;
import io.swagger.annotations.ExtensionProperty;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.OptionalInt;
import java.util.UUID;
import java.util.stream.IntStream;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Syslog server API.
 */
@V2
@V3
@Api(value = "Diagnostics")
@Path("storage-systems/{system-id}/syslog/")
public class SyslogImpl extends ArrayDataHandlers {

    private static final Logger LOG = LoggerFactory.getLogger(SyslogImpl.class);
    private final StorageDevice device;
    /**
     * Write side: every change is saved by passing it the complete server list.
     */
    private final EmbeddedSyslogService syslogService;
    /**
     * Read side: its loaded configuration supplies the syslog section that every read starts from.
     */
    private final AbstractSettingsService settingsService;

    /**
     * Handle Syslog API calls.
     *
     * @param request HttpServletRequest
     * @param arrayIdOrWwn Array Id for connected storageSystem
     * @throws Exception if problems occur
     */
    public SyslogImpl(@Context HttpServletRequest request,
        @ApiParam(name = "system-id", value = "id of the storage-system", required = true)
        @PathParam("system-id") String arrayIdOrWwn) throws Exception {
        this.request = request;
        // Resolves the path's system id before any handler method runs, so a failed lookup ends
        // the request at construction.
        device = getDeviceOrThrowException(arrayIdOrWwn);
        syslogService = SyslogFactory.getService();
        settingsService = SettingsServiceFactory.getService();
    }

    @GET
    @ApiOperation(value = "Retrieve all syslog server configurations.",
        nickname = "get-SyslogServers",
        response = SyslogServer.class,
        responseContainer = "List",
        extensions = {
            @Extension(properties = {
                @ExtensionProperty(name = "x-mode", value = "embedded")
            })
        })
    @ApiResponses(value = {
        @ApiResponse(code = 404, message = "StorageDevice not found"),
        @ApiResponse(code = 422, message = "Failure loading syslog configurations")})
    @Produces({"application/json"})
    public List<SyslogServer>
        getSyslogServers() throws Exception {
        // Loads the configuration again on every call, so nothing is cached between requests or
        // between the two loads an id-based call makes.
        SettingsConfiguration config = (SettingsConfiguration) settingsService.loadConfiguration().get();
        SyslogSettings settings = config.getSyslog();
        // A configuration with no syslog section yields a new empty ArrayList, so the first create
        // on such a system still has a list it can add to.
        if (Objects.isNull(settings)) {
            return new ArrayList<>();
        }
        // Callers edit the returned list and hand it whole to updateSyslogConfiguration.
        return settings.getServers();
    }

    @POST
    @ApiOperation(value = "Add a new syslog server configuration.",
        nickname = "new-SyslogServers",
        response = SyslogServer.class,
        extensions = {
            @Extension(properties = {
                @ExtensionProperty(name = "x-mode", value = "embedded")
            })
        })
    @ApiResponses(value = {
        @ApiResponse(code = 404, message = "StorageDevice not found"),
        @ApiResponse(code = 422, message = "Error with input data", response = CallResponse.class)})
    @Consumes({"application/json"})
    @Produces({"application/json"})
    public SyslogServer
        createSyslogServer(@ApiParam(name = "data", required = true) SyslogServerRequest data
        ) throws Exception {

        // Input is validated before an id is generated or the configuration is read, so bad input
        // changes nothing.
        validateParameter(data);
        // The id is always a fresh random UUID made here; the request supplies none.
        SyslogServer server = new SyslogServer(UUID.randomUUID().toString(), data.getServerAddress(),
            data.getPort(), data.getProtocol(), data.getComponents());

        List<SyslogServer> servers = getSyslogServers();
        // Each existing entry is compared with the new one through isDuplicateServer. A match
        // throws before anything is written, so the saved list is unchanged.
        if (servers.stream().anyMatch(e -> e.isDuplicateServer(server))) {
            throw SanModelException.<SyslogServer>mkAndThrowDevlibException(ExceptionTypes.duplicationObject, null);
        }
        servers.add(server);
        // The saved list is the previous entries plus the new one at the end.
        syslogService.updateSyslogConfiguration(servers);
        return server;
    }

    @Path("{id}")
    @GET
    @ApiOperation(value = "Retrieves a particular syslog server configuration.",
        nickname = "get-SyslogServer",
        response = SyslogServer.class,
        extensions = {
            @Extension(properties = {
                @ExtensionProperty(name = "x-mode", value = "embedded")
            })
        })
    @ApiResponses(value = {
        @ApiResponse(code = 404, message = "StorageDevice not found"),
        @ApiResponse(code = 404, message = "Object not found"),
        @ApiResponse(code = 424, message = "StorageDevice offline")})
    @Produces({"application/json"})
    public SyslogServer
        getSyslogServer(@PathParam("id") String id) throws Exception {
        // Exact, case-sensitive match on id; the first match in list order is returned.
        Optional<SyslogServer> server = getSyslogServers().stream().filter(e -> e.getId().equals(id)).findFirst();
        if (!server.isPresent()) {
            throw SanModelException.<SyslogServer>mkAndThrowDevlibException(ExceptionTypes.objectNotFound, null);
        }
        return server.get();
    }

    @Path("{id}")
    @POST
    @ApiOperation(value = "Update an existing syslog server configuration.",
        nickname = "update-SyslogServer",
        response = SyslogServer.class,
        extensions = {
            @Extension(properties = {
                @ExtensionProperty(name = "x-mode", value = "embedded")
            })
        })
    @ApiResponses(value = {
        @ApiResponse(code = 404, message = "StorageDevice not found"),
        @ApiResponse(code = 404, message = "Object not found"),
        @ApiResponse(code = 422, message = "Error with input data", response = CallResponse.class),
        @ApiResponse(code = 424, message = "StorageDevice offline")})
    @Consumes({"application/json"})
    @Produces({"application/json"})
    public SyslogServer
        updateSyslogServer(@PathParam("id") String id,
            @ApiParam(name = "data", required = true) SyslogServerUpdateRequest data) throws Exception {

        // An unknown id throws here, before any field is touched or anything is saved.
        int index = getIndex(id);
        List<SyslogServer> servers = getSyslogServers();
        // Uses a position found on an earlier load, so it relies on this load listing the servers
        // in the same order.
        SyslogServer server = servers.get(index);
        // A null field means keep the current value. A request holding only port 514 changes the
        // port and leaves the protocol, address and components as stored.
        if (data.getProtocol() != null) {
            server.setProtocol(data.getProtocol());
        }
        if (data.getPort() != null) {
            server.setPort(data.getPort());
        }
        if (data.getServerAddress() != null) {
            server.setServerAddress(data.getServerAddress());
        }
        if (data.getComponents() != null) {
            server.setComponents(data.getComponents());
        }
        syslogService.updateSyslogConfiguration(servers);
        // Returns the edited entry as it was passed to the save.
        return server;
    }

    @Path("{id}")
    @DELETE
    @ApiOperation(value = "Delete a syslog server configuration.",
        nickname = "delete-SyslogServer",
        extensions = {
            @Extension(properties = {
                @ExtensionProperty(name = "x-mode", value = "embedded")
            })
        })
    @ApiResponses(value = {
        @ApiResponse(code = 204, message = "Syslog server removed without error"),
        @ApiResponse(code = 404, message = "StorageDevice not found"),
        @ApiResponse(code = 404, message = "Object not found"),
        @ApiResponse(code = 424, message = "StorageDevice offline")})
    public void
        deleteSyslogServer(@PathParam("id") String id) throws Exception {

        int index = getIndex(id);
        List<SyslogServer> servers = getSyslogServers();
        // remove(int) drops the entry at that position, not by object equality.
        servers.remove(index);
        // Tells the syslog service about the removed id through updateInvalidServersList before
        // the shortened list is saved; the meaning of the two false flags lies in that service.
        syslogService.updateInvalidServersList(id, false, false);
        syslogService.updateSyslogConfiguration(servers);
    }

    @Path("{id}/test")
    @POST
    @ApiOperation(value = "Initiate sending a test syslog message to the current syslog server.",
        nickname = "test-SyslogServerSend",
        extensions = {
            @Extension(properties = {
                @ExtensionProperty(name = "x-mode", value = "embedded")
            })
        })
    @ApiResponses(value = {
        @ApiResponse(code = 404, message = "StorageDevice not found"),
        @ApiResponse(code = 404, message = "Object not found"),
        @ApiResponse(code = 424, message = "StorageDevice offline")})
    public void
        testSyslogServer(@PathParam("id") String id) throws Exception {
        int index = getIndex(id);
        List<SyslogServer> servers = getSyslogServers();
        SyslogServer server = servers.get(index);
        // Tests the stored entry, not any request data, and writes nothing back.
        syslogService.testSyslogServer(server);
    }

    /**
     * Returns the position of the entry with this id, using the same first-match rule as
     * getSyslogServer. With ids [a, b, c], "b" gives 1; "z" throws the not-found exception.
     */
    private int getIndex(String id) throws Exception {
        List<SyslogServer> servers = getSyslogServers();
        OptionalInt index = IntStream.range(0, servers.size())
            .filter(i -> servers.get(i).getId().equals(id))
            .findFirst();
        if (!index.isPresent()) {
            throw SanModelException.<SyslogServer>mkAndThrowDevlibException(ExceptionTypes.objectNotFound, null);
        }
        return index.getAsInt();
    }
}

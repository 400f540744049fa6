/*
 * Serves the member volumes of one consistency group, addressed by the system id and group
 * reference in the path. Construction resolves the device and then confirms the group exists,
 * answering 404 when it does not, so handlers work against a group that was listed at
 * construction. Reads go through getData(), which asks the copy service for this group's members,
 * and single lookups scan that list by volumeId. The add handlers check repository candidates,
 * delegate the write to the copy service, and then re-read members so the response reflects what
 * the array reports.
 */
package com.ni.eseries.aa.restapi.servants;

import com.ni.eseries.aa.devicemgt.CommonFunctions;
import com.ni.eseries.aa.devicemgt.CopyManagementService;
import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.internal.V2;
import com.ni.eseries.aa.devicemgt.internal.V3;
import com.ni.eseries.aa.devicemgt.model.exceptions.ExceptionTypes;
import com.ni.eseries.aa.devicemgt.model.exceptions.InvalidParameterException;
import com.ni.eseries.aa.devicemgt.model.exceptions.SanModelException;
import com.ni.eseries.aa.restapi.beans.AddBatchCGMembersRequest;
import com.ni.eseries.aa.restapi.beans.AddConsistencyGroupMemberRequest;
import com.ni.eseries.aa.restapi.beans.CallResponse;
import com.ni.eseries.aa.restapi.beans.PITCGMember;

import devmgr.api.symbol.ConcatVolumeCandidate;
import devmgr.api.symbol.ConcatVolumeCandidateType;
import devmgr.api.symbol.PITConsistencyGroup;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;
import io.swagger.annotations.Extension;
import io.swagger.annotations.ExtensionProperty;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.QueryParam;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

@V2
@V3
@Api(value = "Copy-Services")
@Path("storage-systems/{system-id}/consistency-groups/{cg-id}/member-volumes/")
public class ConsistencyGroupMemberImpl extends ArrayDataHandlers {

    /**
     * Both fields are final and fixed at construction; groupId is assigned only after the
     * existence check succeeds.
     */
    private final StorageDevice device;
    private final String groupId;
    public ConsistencyGroupMemberImpl(
            @Context HttpServletRequest request,
            @ApiParam(name = "system-id", value = "The id of the storage-system", required = true)
            @PathParam("system-id") String arrayIdOrWwn,
            @ApiParam @PathParam("cg-id") String groupId) throws SanModelException {
        this.request = request;
        device = getDeviceOrThrowException(arrayIdOrWwn);

        // Make sure the consistency group exists
        PITConsistencyGroup cg = getConsistencyGroup(groupId);
        // Checking here, before any handler runs, turns a request against an unknown group into a
        // 404 for every method in this class.
        if (cg == null) throw new WebApplicationException(Response.Status.NOT_FOUND);
        this.groupId = groupId;
    }

    /**
     * Returns null rather than throwing when no group's cgRef equals the id, which leaves the
     * not-found decision to the caller. A missing copy service is reported as serviceNotFound with
     * a wrapped cause message.
     */
    public PITConsistencyGroup getConsistencyGroup(String id) throws SanModelException {
        CopyManagementService service = device.getCopyService();
        if (service == null) {
            throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.serviceNotFound, new Exception("Unable to get copy service"));
        }

        List<PITConsistencyGroup> groups = service.getConsistencyGroups();
        for (PITConsistencyGroup group: groups) {
            if (group.getCgRef().equals(id)) {
                return group;
            }
        }

        return null;
    }

    /**
     * Asks the copy service for this group's members only. The single-member lookups and the add
     * handlers' re-reads after writing all go through here.
     */
    public List<PITCGMember> getData() throws Exception {
        CopyManagementService service = device.getCopyService();
        return service.getConsistencyGroupMembers(groupId);
    }

    /**
     * Matches volumeId by exact string equality. A missing volume yields null, which each caller
     * turns into its own error: objectNotFound for the GET, createdObjectNotFound after an add.
     */
    public PITCGMember getData(String id) throws Exception {
        for (PITCGMember v : getData()) {
            if (v.volumeId.equals(id)) return v;
        }
        return null;
    }

    @GET
    @ApiOperation(
            value = "Get ConsistencyGroup members",
            response = PITCGMember.class,
            responseContainer = "List",
            nickname = "get-AllConsistencyGroupMembersList",
            notes = "",
            extensions = {@Extension(properties = @ExtensionProperty(name = "x-mode", value = "both"))}
    )
    @ApiResponses(value = {
            @ApiResponse(code = 404, message = "StorageDevice not found"),
            @ApiResponse(code = 424, message = "StorageDevice offline")
    })
    public Response getConsistencyGroupMembers() throws Exception {
        List<PITCGMember> members = getData();
        return mkResponseAsStream(members).build();
    }

    @GET
    @ApiOperation(
            value = "Get ConsistencyGroup member",
            response = PITCGMember.class,
            nickname = "get-ConsistencyGroupMembers",
            notes = "",
            extensions = {@Extension(properties = @ExtensionProperty(name = "x-mode", value = "both"))}
    )
    @ApiResponses(value = {
            @ApiResponse(code = 404, message = "StorageDevice not found"),
            @ApiResponse(code = 424, message = "StorageDevice offline")
    })
    @Path("{volumeRef}")
    public Response getConsistencyGroupMember(
            @PathParam("volumeRef") String volumeRef) throws Exception {
        PITCGMember member = getData(volumeRef);
        if (member == null) throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.objectNotFound, null);
        return mkResponseAsStream(member).build();
    }

    @DELETE
    @ApiOperation(
            value = "Remove ConsistencyGroup member",
            nickname = "remove-ConsistencyGroupMember",
            notes = "",
            extensions = {@Extension(properties = @ExtensionProperty(name = "x-mode", value = "both"))}
    )
    @ApiResponses(value = {
            @ApiResponse(code = 404, message = "StorageDevice not found"),
            @ApiResponse(code = 424, message = "StorageDevice offline")
    })
    @Path("{volumeRef}")
    public Response removeConsistencyGroupMember(
            @PathParam("volumeRef") String volumeRef,
            @ApiParam(defaultValue = "false")
            @QueryParam("retainRepositories") boolean retainRepositories) throws Exception {
        CopyManagementService service = device.getCopyService();
        if (service == null) throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.serviceNotFound, null);
        // retainRepositories is a query flag that is false when absent, since JAX-RS gives a
        // missing primitive boolean its default. Success always answers 204 No Content with an
        // empty body.
        service.removeConsistencyGroupMember(groupId, volumeRef, retainRepositories);
        return Response.noContent().build();
    }

    @POST
    @ApiOperation(
            value = "Add ConsistencyGroup member",
            response = PITCGMember.class,
            nickname = "new-ConsistencyGroupMember",
            notes = "",
            extensions = {@Extension(properties = @ExtensionProperty(name = "x-mode", value = "both"))}
    )
    @ApiResponses(value = {
            @ApiResponse(code = 404, message = "StorageDevice not found"),
            @ApiResponse(code = 424, message = "StorageDevice offline")
    })
    public Response addConsistencyGroupMember(
            @Context UriInfo uriInfo,
            AddConsistencyGroupMemberRequest req) throws Exception {
        validateParameter(req);
        ConcatVolumeCandidate candidate = req.repositoryCandidate;

        // The repository candidate is optional. When supplied, it must reference an existing or a
        // new volume and carry a type, and that type must be neither unknown nor expansion;
        // otherwise the request fails as an invalid repositoryCandidate.
        if(candidate!=null) {
            if((candidate.getExistVolCandidate()==null && candidate.getNewVolCandidate()==null) ||
                    candidate.getCandType()==null ||
                    ConcatVolumeCandidateType.unknown.equals(candidate.getCandType()) ||
                    ConcatVolumeCandidateType.expansion.equals(candidate.getCandType())) {
                throw new InvalidParameterException("repositoryCandidate");
            }
        }


        CopyManagementService service = device.getCopyService();
        // The service returns the added member's volume id, which getData(String) then looks up.
        // If the member is absent after the add, the handler reports createdObjectNotFound.
        String id = service.addConsistencyGroupMember(groupId, req);
        PITCGMember member = getData(id);
        if (member == null) throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.createdObjectNotFound, null);
        return mkResponseAsStream(member, uriInfo, member.volumeId).build();
    }

    @POST
    @ApiOperation(
            value = "Add multiple ConsistencyGroup members at once",
            response = PITCGMember.class,
            responseContainer = "List",
            nickname = "new-MultipleConsistencyGroupMembers",
            notes = "",
            extensions = {@Extension(properties = @ExtensionProperty(name = "x-mode", value = "both"))}
    )
    @ApiResponses(value = {
            @ApiResponse(code = 404, message = "StorageDevice not found"),
            @ApiResponse(code = 424, message = "StorageDevice offline"),
            @ApiResponse(code = 422, message = "A volumeInitializing error will be returned if any volumes are being initialized when this call is made.", response = CallResponse.class)
    })
    @Path("batch")
    public Response addConsistencyGroupMembers(@Context UriInfo uriInfo, AddBatchCGMembersRequest req) throws Exception {
        validateParameter(req);

        // Applies the same candidate rules as the single add, but every volume must have a
        // candidate, so a null map value also fails, reported as volumeToCandidates.
        for (ConcatVolumeCandidate candidate : req.volumeToCandidates.values()) {
            if(candidate==null ||
                    (candidate.getExistVolCandidate()==null && candidate.getNewVolCandidate()==null) ||
                    candidate.getCandType()==null ||
                    ConcatVolumeCandidateType.unknown.equals(candidate.getCandType()) ||
                    ConcatVolumeCandidateType.expansion.equals(candidate.getCandType())) {
                throw new InvalidParameterException("volumeToCandidates");
            }
        }

        CopyManagementService service = device.getCopyService();


        // Requests one generated repository name per entry in the candidate map, using the device
        // graph.
        List<String> names = CommonFunctions.getNewRepositoryNames(req.volumeToCandidates.size(), device.getGraph());

        // Give unlabeled new-volume candidates a generated repository name
        List<ConcatVolumeCandidate> candidates = new ArrayList<ConcatVolumeCandidate>(req.volumeToCandidates.values());
        // nameCount indexes the next unused name and advances only when a name is assigned, so
        // names are handed out in order with no gaps. For example, candidates [new unlabeled,
        // existing, new unlabeled] give names[0] to the first and names[1] to the third, and the
        // existing-volume candidate uses none.
        int nameCount = 0;
        for (int i = 0, length = names.size(); i < length; i ++) {
            final String name = names.get(nameCount);
            final ConcatVolumeCandidate candidate = candidates.get(i);
            // Only new-volume candidates without a label are changed, so a label the caller
            // supplied is kept. The list holds the same candidate objects as the request's map, so
            // the service call below sees the assigned labels.
            if (ConcatVolumeCandidateType.newVol.equals(candidate.getCandType()) && candidate.getNewVolCandidate().getMemberVolumeLabel() == null) {
                candidate.getNewVolCandidate().setMemberVolumeLabel(name);
                ++nameCount;
            }
        }
        // The HashSet collapses any duplicate ids from the service, so the size check below
        // compares against distinct ids.
        Set<String> ids = new HashSet<>(service.addConsistencyGroupMembers(groupId, req));

        List<PITCGMember> allMembers = getData();
        List<PITCGMember> members = new ArrayList<>(ids.size());
        // Filters a fresh member listing to the members whose pitGroupId is among the returned
        // ids, keeping the listing's order.
        for (PITCGMember member : allMembers) {
            if (ids.contains(member.pitGroupId)) members.add(member);
        }
        // Any difference between the number of matched members and the number of distinct ids is
        // reported as createdObjectNotFound. For example, ids {a, b} with only a matched gives 1
        // versus 2.
        if (members.size() != ids.size()) throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.createdObjectNotFound, null);

        return mkResponseAsStream(members).build();
    }

}

/*
 * Serves metadata tags as a REST resource under "tags", supporting list, fetch by id, create,
 * update and delete. Every handler first gets a MultiDeviceManager through getDeviceManager and
 * then calls the public getData, createObject, updateObject or deleteObject helpers, which wrap
 * the manager's tag calls. Create and update validate the request body before they touch the
 * manager. Update checks that the tag exists, applies the change and then reads the tag again, so
 * the response shows what the manager now holds. Responses are built with the inherited
 * mkResponseAsStream, and no state is kept between requests.
 */
package com.ni.eseries.aa.restapi.servants;

import com.ni.eseries.aa.devicemgt.devicemgt.DeviceManager;
import com.ni.eseries.aa.devicemgt.devicemgt.DeviceManagerFactory;
import com.ni.eseries.aa.devicemgt.devicemgt.MultiDeviceManager;
import com.ni.eseries.aa.devicemgt.model.MetadataTag;
import com.ni.eseries.aa.devicemgt.model.exceptions.ExceptionTypes;
import com.ni.eseries.aa.devicemgt.model.exceptions.InvalidParameterException;
import com.ni.eseries.aa.devicemgt.model.exceptions.SanModelException;
import com.ni.eseries.aa.restapi.beans.MetadataTagCreateRequest;
import com.ni.eseries.aa.restapi.beans.MetadataTagUpdateRequest;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;
import io.swagger.annotations.Extension;
import io.swagger.annotations.ExtensionProperty;

import java.util.List;

import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.core.Response;

@Api(value="tags",
    hidden=true
)
@Path("tags")
public class TagImpl extends ArrayDataHandlers {

  public TagImpl() {
  }

  @GET
  @ApiOperation(
      value="Get the list of MetadataTags",
      response=MetadataTag.class,
      responseContainer="List",
      nickname="get-AllMetadataTags",
      notes="",
      extensions={
          @Extension(properties = @ExtensionProperty(name = "x-mode", value = "proxy"))
      }
   )
   @ApiResponses(value={
       @ApiResponse(code=404, message="StorageDevice not found"),
       @ApiResponse(code=424, message="StorageDevice offline")})
   public Response getMetadataTags()
       throws Exception {
     // The manager is looked up on every request instead of being cached, so each call sees
     // whatever the factory currently holds.
     MultiDeviceManager mgr = getDeviceManager();
     List<MetadataTag> tags = getData(mgr);
     return mkResponseAsStream(tags, Response.ok()).build();
   }

  @GET
  @ApiOperation(
      value="Get a specific MetadataTag",
      response=MetadataTag.class,
      nickname="get-MetadataTag",
      notes="",
      extensions={
          @Extension(properties = @ExtensionProperty(name = "x-mode", value = "proxy"))
      }
   )
   @ApiResponses(value={
       @ApiResponse(code=404, message="StorageDevice not found"),
       @ApiResponse(code=424, message="StorageDevice offline")})
   @Path("/{id}")
   public Response getMetadataTag(@PathParam("id") String id)
       throws Exception {
     MultiDeviceManager mgr = getDeviceManager();
     MetadataTag data = getData(mgr, id);
     // A null lookup becomes an objectNotFound error instead of a 200 response with an empty body.
     if (data == null) {
       SanModelException.mkAndThrowDevlibException(ExceptionTypes.objectNotFound, null);
     }
     return mkResponseAsStream(data).build();
   }

  @POST
  @ApiOperation(
      value="Update a MetadataTag",
      response=MetadataTag.class,
      nickname="update-MetadataTag",
      notes="",
      extensions={
          @Extension(properties = @ExtensionProperty(name = "x-mode", value = "proxy"))
      }
   )
   @ApiResponses(value={
       @ApiResponse(code=404, message="StorageDevice not found"),
       @ApiResponse(code=424, message="StorageDevice offline")})
   @Path("/{id}")
   public Response updateMetadataTag(@PathParam("id") String id, MetadataTagUpdateRequest data)
       throws Exception {
     // Validation runs before the manager lookup, so a malformed body is rejected before
     // getDeviceManager can fail with operationNotSupportedInSAM.
     validateParameter(data);
     MultiDeviceManager mgr = getDeviceManager();

     // Checking existence first means an unknown id is reported as objectNotFound before
     // updateTags is ever called with it.
     MetadataTag tag = getData(mgr, id);
     if (tag == null) {
       SanModelException.mkAndThrowDevlibException(ExceptionTypes.objectNotFound, null);
     }
     updateObject(mgr, id, data);
     // The tag is read again after updateTags so the response holds the stored values; a null here
     // is reported as updatedObjectNotFound, which sets it apart from the existence check above.
     tag = getData(mgr, id);
     if (tag == null) {
       SanModelException.mkAndThrowDevlibException(ExceptionTypes.updatedObjectNotFound, null);
     }
     return mkResponseAsStream(tag).build();
   }

  @POST
  @ApiOperation(
      value="Create a MetadataTag",
      response=MetadataTag.class,
      nickname="new-MetadataTag",
      notes="",
      extensions={
          @Extension(properties = @ExtensionProperty(name = "x-mode", value = "proxy"))
      }
   )
   @ApiResponses(value={
       @ApiResponse(code=404, message="StorageDevice not found"),
       @ApiResponse(code=424, message="StorageDevice offline")})
   public Response createMetadataTag(MetadataTagCreateRequest req)
       throws Exception {
     validateParameter(req);
     MultiDeviceManager mgr = getDeviceManager();
     // Besides the bean validation, createObject enforces a non-empty key, and the tag it returns
     // comes straight from addTag; a null result is reported as createdObjectNotFound.
     MetadataTag tag = createObject(mgr, req);
     if (tag == null) {
       throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.createdObjectNotFound, null);
     }
     return mkResponseAsStream(tag).build();
   }

  @DELETE
  @ApiOperation(
      value="Delete a MetadataTag",
      nickname="remove-MetadataTag",
      notes="",
      extensions={
          @Extension(properties = @ExtensionProperty(name = "x-mode", value = "proxy"))
      }
   )
   @ApiResponses(value={
       @ApiResponse(code=404, message="StorageDevice not found"),
       @ApiResponse(code=424, message="StorageDevice offline"),
       @ApiResponse(code=204, message="MetadataTag successfully deleted")})
   @Path("/{id}")
   public Response deleteMetadataTag(@PathParam("id") String id)
       throws Exception {
     // Existence is not checked here, so deleteTag decides what happens with an unknown id; if it
     // returns normally, the client gets 204 with no body.
     MultiDeviceManager mgr = getDeviceManager();
     deleteObject(mgr, id);
     return Response.noContent().build();
   }

  public void deleteObject(MultiDeviceManager mgr, String id)
      throws Exception
  {
    mgr.deleteTag(id);
  }

  public List<MetadataTag> getData(MultiDeviceManager mgr)
      throws Exception
  {
    return mgr.getTags();
  }

  public MetadataTag getData(MultiDeviceManager mgr, String id)
      throws Exception
  {
    return mgr.getTag(id);
  }

  public void updateObject(MultiDeviceManager mgr, String id, MetadataTagUpdateRequest update)
      throws Exception
  {
    // newKey is optional: null skips this check, and only an empty string is rejected, so ""
    // throws InvalidParameterException("newKey") while null goes straight to updateTags.
    if (update.newKey != null && (update.newKey.length() < 1)) {
      throw new InvalidParameterException("newKey");
    }
    mgr.updateTags(id, update);
  }

  public MetadataTag createObject(MultiDeviceManager mgr, MetadataTagCreateRequest req)
      throws Exception
  {
    // Unlike newKey on update, key is required: both null and "" throw
    // InvalidParameterException("key") before addTag is reached.
    if (req.key == null || (req.key.length() < 1)) {
      throw new InvalidParameterException("key");
    }
    return mgr.addTag(req);
  }

  MultiDeviceManager getDeviceManager()
      throws SanModelException {
    // The tag operations exist only on MultiDeviceManager, so any other DeviceManager from the
    // factory makes every endpoint in this resource fail with operationNotSupportedInSAM.
    DeviceManager manager = DeviceManagerFactory.getInstance().getDeviceManager();
    if (manager instanceof MultiDeviceManager) {
      return (MultiDeviceManager) manager;
    } else {
      throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.operationNotSupportedInSAM, null);
    }
  }
}

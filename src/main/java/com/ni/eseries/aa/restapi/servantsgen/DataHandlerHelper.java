/*
 * Holds no state. Each of its three overloads forwards its arguments unchanged to the
 * ArrayDataHandlers version and returns that builder, so its behaviour matches the parent exactly.
 */
package com.ni.eseries.aa.restapi.servantsgen;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.ni.eseries.aa.restapi.servants.ArrayDataHandlers;

import java.io.IOException;

import javax.ws.rs.core.Response;
import javax.xml.bind.JAXBException;

/**
 * Simply exposes the streaming response methods from {@link ArrayDataHandlers} publicly.
 */
public class DataHandlerHelper extends ArrayDataHandlers {

  @Override
  public Response.ResponseBuilder mkResponseAsStream(Object response) {
    return super.mkResponseAsStream(response);
  }

  @Override
  public Response.ResponseBuilder mkResponseAsStream(ObjectMapper mapper, Object response) {
    return super.mkResponseAsStream(mapper, response);
  }

  /**
   * The only overload that declares the checked IOException and JAXBException, so callers must
   * handle them.
   */
  @Override
  public Response.ResponseBuilder mkResponseAsStream(Object response, Response.ResponseBuilder builder)
      throws IOException, JAXBException {
    return super.mkResponseAsStream(response, builder);
  }
}

package com.ni.eseries.aa.restapi.beansgen;

import io.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * This represents the HTTP response for each job step carried out as part of the batch request.
 */
public class BatchJobDetails   {
  
  private Integer httpStatusCode = null;
  private String httpStatusPhrase = null;
  /**
   * Starts empty rather than null so addHttpResultHeadersItem works on a new object; passing null
   * to either setter makes that method throw NullPointerException.
   */
  private List<Pair> httpResultHeaders = new ArrayList<Pair>();
  private String httpReturnBody = null;

   /**
   * The numeric HTTP result code returned for this job step.
   * @return httpStatusCode
  **/
  @ApiModelProperty(value = "The numeric HTTP result code returned for this job step.")
  public Integer getHttpStatusCode() {
    return httpStatusCode;
  }

  public void setHttpStatusCode(Integer httpStatusCode) {
    this.httpStatusCode = httpStatusCode;
  }

  /**
   * Fluent setters like this one store the value exactly as the plain setter does and return this
   * so calls can be chained.
   */
  public BatchJobDetails httpStatusCode(Integer httpStatusCode) {
    this.httpStatusCode = httpStatusCode;
    return this;
  }

   /**
   * A short phrase describing the HTTP status code.
   * @return httpStatusPhrase
  **/
  @ApiModelProperty(value = "A short phrase describing the HTTP status code.")
  public String getHttpStatusPhrase() {
    return httpStatusPhrase;
  }

  public void setHttpStatusPhrase(String httpStatusPhrase) {
    this.httpStatusPhrase = httpStatusPhrase;
  }

  public BatchJobDetails httpStatusPhrase(String httpStatusPhrase) {
    this.httpStatusPhrase = httpStatusPhrase;
    return this;
  }

   /**
   * The HTTP headers returned.
   * @return httpResultHeaders
  **/
  @ApiModelProperty(value = "The HTTP headers returned.")
  public List<Pair> getHttpResultHeaders() {
    return httpResultHeaders;
  }

  public void setHttpResultHeaders(List<Pair> httpResultHeaders) {
    this.httpResultHeaders = httpResultHeaders;
  }

  /**
   * The given list is kept itself, not copied, so later adds also change the caller's list, and an
   * unmodifiable list makes addHttpResultHeadersItem throw.
   */
  public BatchJobDetails httpResultHeaders(List<Pair> httpResultHeaders) {
    this.httpResultHeaders = httpResultHeaders;
    return this;
  }

  public BatchJobDetails addHttpResultHeadersItem(Pair httpResultHeadersItem) {
    this.httpResultHeaders.add(httpResultHeadersItem);
    return this;
  }

   /**
   * The JSON body returned from this job step. This data must be decoded by the client as it will be specific for the type of call made.
   * @return httpReturnBody
  **/
  @ApiModelProperty(value = "The JSON body returned from this job step. This data must be decoded by the client as it will be specific for the type of call made.")
  public String getHttpReturnBody() {
    return httpReturnBody;
  }

  public void setHttpReturnBody(String httpReturnBody) {
    this.httpReturnBody = httpReturnBody;
  }

  public BatchJobDetails httpReturnBody(String httpReturnBody) {
    this.httpReturnBody = httpReturnBody;
    return this;
  }


  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    BatchJobDetails batchJobDetails = (BatchJobDetails) o;
    // Headers must match in the same order; the same headers in another order make the objects
    // unequal.
    return Objects.equals(this.httpStatusCode, batchJobDetails.httpStatusCode) &&
        Objects.equals(this.httpStatusPhrase, batchJobDetails.httpStatusPhrase) &&
        Objects.equals(this.httpResultHeaders, batchJobDetails.httpResultHeaders) &&
        Objects.equals(this.httpReturnBody, batchJobDetails.httpReturnBody);
  }

  @Override
  public int hashCode() {
    // Uses the same fields as equals, so adding a header changes the hash of an object already
    // held as a map key.
    return Objects.hash(httpStatusCode, httpStatusPhrase, httpResultHeaders, httpReturnBody);
  }


  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class BatchJobDetails {\n");
    
    sb.append("    httpStatusCode: ").append(toIndentedString(httpStatusCode)).append("\n");
    sb.append("    httpStatusPhrase: ").append(toIndentedString(httpStatusPhrase)).append("\n");
    sb.append("    httpResultHeaders: ").append(toIndentedString(httpResultHeaders)).append("\n");
    sb.append("    httpReturnBody: ").append(toIndentedString(httpReturnBody)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(Object o) {
    if (o == null) {
      return "null";
    }
    // Indents every line after the first of a nested value's text, so "a\nb" becomes "a\n    b"
    // and sits inside this block.
    return o.toString().replace("\n", "\n    ");
  }

}

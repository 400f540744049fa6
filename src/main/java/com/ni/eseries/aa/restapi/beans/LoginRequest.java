package com.ni.eseries.aa.restapi.beans;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Request a login.
 */
@XmlRootElement
@ApiModel(description="Requests a login.")
public class LoginRequest {

    @ApiModelProperty(required=true, value="User ID.")
    private String userId;

    /**
     * Held as a plain String for as long as this object lives.
     */
    @ApiModelProperty(required=true, value="Password.")
    private String password;

    /**
     * A primitive, so a request that omits this field leaves it false, which matches the declared
     * XML default.
     */
    @XmlElement(defaultValue="false")
    @ApiModelProperty(required=false, value="True to enable XSRF protection; false otherwise.")
    private boolean xsrfProtected;

  /**
   * @return the userId
   */
  public String getUserId() {
    return userId;
  }

  /**
   * @param userId the userId to set
   */
  public void setUserId(String userId) {
    this.userId = userId;
  }

  /**
   * @return the password
   */
  public String getPassword() {
    return password;
  }

  /**
   * @param password the password to set
   */
  public void setPassword(String password) {
    this.password = password;
  }

  /**
   * @return the xsrfProtected
   */
  public boolean isXsrfProtected() {
    return xsrfProtected;
  }

  /**
   * @param xsrfProtected the xsrfProtected to set
   */
  public void setXsrfProtected(boolean xsrfProtected) {
    this.xsrfProtected = xsrfProtected;
  }
    
}

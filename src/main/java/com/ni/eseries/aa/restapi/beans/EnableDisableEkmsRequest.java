/*
 * Request body that enables or disables external key management or changes its key. It carries the
 * chosen option and a pass phrase for the security key to be created. Both fields are private,
 * marked required in the API model and read through getters.
 */
package com.ni.eseries.aa.restapi.beans;

import com.ni.eseries.aa.devicemgt.externalkeymgt.EkmsEnableDisableType;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@ApiModel(description = "This class describes the input for a Certificate Signing Request needed " +
         "to create a client side certificate for External Key Manager integration")
public class EnableDisableEkmsRequest implements Serializable {
	
	/**
	 * Kept as a plain String for the life of the object, and the getter returns it unchanged.
	 */
	@XmlElement(required=true)
	@ApiModelProperty(required=true, value = "The passPhrase for the security key that will be created" )
	private String passPhrase;
	
	/**
	 * Takes one of enable, disable or changeKey, the values listed in allowableValues.
	 */
	@XmlElement(required=true)
	@ApiModelProperty(required=true, value = "Indicates if EKMS should be enabled, disabled or the key should be changed",
			  allowableValues = "enable, disable, changeKey")
	private EkmsEnableDisableType ekmsOption;

	public String getPassPhrase() {
		return passPhrase;
	}
	public void setPassPhrase(String passPhrase) {
		this.passPhrase = passPhrase;
	}
	public EkmsEnableDisableType getEkmsOption() {
		return ekmsOption;
	}
	public void setEkmsOption(EkmsEnableDisableType ekmsOption) {
		this.ekmsOption = ekmsOption;
	}
}

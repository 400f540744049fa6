/*
 * Serializable bean reporting a file-validation result: a found flag plus a list of parsed row
 * items, which starts empty so rows can be appended directly.
 */
package com.ni.eseries.aa.restapi.beans;

import io.swagger.annotations.ApiModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@ApiModel(description = "The respoinse from a validate configuration file request")
public class ValidateConfiurationFileResponse implements Serializable
{
    public boolean fileFound;
    
    public List<ValidateConfigurationFileResponseItem> items = new ArrayList<ValidateConfigurationFileResponseItem>();
}

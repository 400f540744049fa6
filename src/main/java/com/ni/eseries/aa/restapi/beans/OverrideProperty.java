/*
 * One key and value pair for the user setting override file, bound through public fields.
 */
package com.ni.eseries.aa.restapi.beans;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import io.swagger.annotations.ApiModel;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@ApiModel(description="Sets a property in the user setting override file.  Usually on for embedded")
@SuppressFBWarnings(value="UWF_UNWRITTEN_PUBLIC_OR_PROTECTED_FIELD", justification="Getter/Setter methods not present in OverrideProperty class")
public class OverrideProperty {
    /**
     * Written only by data binding, never by code here, hence the suppressed FindBugs
     * unwritten-field warning.
     */
    public String key;   
    public String value;
}

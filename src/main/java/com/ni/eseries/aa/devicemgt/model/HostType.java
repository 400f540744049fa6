/*
 * Describes one host operating-system type as a numeric index, a code, a display name and a
 * default flag, for XML, JSON and API model output. The name is never set directly: setCode, and
 * so the two-argument constructor, derives it from the code through getStringHostTypeFromCode,
 * which keeps name and code in step. A code that starts with "unused", in any letter case, gives a
 * null name, and isUsed then reports false.
 */
package com.ni.eseries.aa.devicemgt.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@ApiModel(
  description = "A Host Type is a definition of the operating system of the Host computer  that accesses the storage system, for example VmWare, Windows, Solaris, Linux, etc." +
    "  The Host   Type is used by the storage system to customize the I/O protocol based on the implementation of   the host I/O drivers.")
public class HostType implements Serializable {
    @XmlElement(required = false)
    @ApiModelProperty(required = false, value = "")
    private String name;
    @XmlElement(required = true)
    @ApiModelProperty(required = true, value = "")
    private int index;
    @XmlElement(required = false)
    @ApiModelProperty(required = false, value = "")
    private String code;

    /**
     * Published in JSON under the key "default", as are the field and setDefault below. Returns
     * the boxed field, which is false unless changed.
     */
    @JsonProperty("default")
    public Boolean getDefault() {
        return isDefault;
    }

    @JsonProperty("default")
    @XmlElement(required = false)
    @ApiModelProperty(required = false, value = "")
    private Boolean isDefault = false;

    public HostType() {
    }

    /**
     * Goes through setCode so the display name is filled in. A null code throws
     * NullPointerException from the lookup.
     */
    public HostType(String code, int index) {
        setCode(code);
        setIndex(index);
    }


    @JsonProperty("default")
    public void setDefault(boolean aDefault) {
        isDefault = aDefault;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
        this.name = HostType.getStringHostTypeFromCode(code);
    }

    /**
     * True when the code mapped to a display name. For example, code "UNUSED1" gives a null name
     * and so false. It is also false after the no-argument constructor until setCode runs.
     */
    public boolean isUsed() {
        return (name != null);
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getName() {
        return name;
    }

    /**
     * Matches codes exactly and case-sensitively, except for the "unused" prefix test, which
     * lowercases the code first. Unknown codes come back unchanged, so "XYZ" gives "XYZ". A null
     * code throws NullPointerException.
     */
    public static String getStringHostTypeFromCode(String hostTypeCode) {
        if(hostTypeCode.toLowerCase().startsWith("unused")) {
            return null;
        } else if(hostTypeCode.equals("DEFAULT")) {
            return "Factory Default";
        } else if(hostTypeCode.equals("W2KNETNCL")) {
            return "Windows 2000/Server 2003/Server 2008 Non-Clustered";
        } else if(hostTypeCode.equals("SOL")) {
            return "Solaris";
        } else if(hostTypeCode.equals("HPX")) {
            return "HP-UX";
        } else if(hostTypeCode.equals("AIX")) {
            return "AIX";
        } else if(hostTypeCode.equals("IRX")) {
            return "Irix";
        } else if(hostTypeCode.equals("LNX")) {
            return "Linux";
        } else if(hostTypeCode.equals("LNXAVT")) {
            return "Linux AVT";
        } else if(hostTypeCode.equals("W2KNETCL")) {
            return "Windows 2000/Server 2003/Server 2008 Clustered";
        } else if(hostTypeCode.equals("AIXAVT")) {
            return "AIX AVT";
        } else if(!hostTypeCode.equals("VMWARE") && !hostTypeCode.equals("LNXCLVMWARE")) {
            if(hostTypeCode.equals("NWRFO")) {
                return "Netware Failover";
            } else if(hostTypeCode.equals("SOLAVT")) {
                return "Solaris AVT";
            } else if(hostTypeCode.equals("W2KNETNCLDMP")) {
                return "Windows 2000/Server 2003/Server 2008 Non-Clustered (supports DMP)";
            } else if(hostTypeCode.equals("W2KNETCLDMP")) {
                return "Windows 2000/Server 2003/Server 2008 Clustered (supports DMP)";
            } else {
                return hostTypeCode.equals("HPXTPGS")?"HP-UX TPGS":hostTypeCode;
            }
        } else {
            return "VMWare";
        }
    }

    @Override
    public String toString() {
        // An unused host type prints its name as "null", for example "null  Index:4".
        return name + "  Index:" + index;
    }
}

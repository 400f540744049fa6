/*
 * Request body for converting a read-only snapshot volume to read-write, carrying optional
 * repository sizing, an explicit repository candidate and a warning threshold; each field is a
 * public nullable reference that stays null when omitted.
 */
package com.ni.eseries.aa.restapi.beans;

import devmgr.api.symbol.ConcatVolumeCandidate;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@ApiModel(
        description = "Convert a Snapshot Volume from ReadOnly to ReadWrite mode."
)
public class SnapshotVolumeModeConversionRequest {

    @XmlElement(required = false)
    @ApiModelProperty(required = false, value = "Percentage of the base capacity to make the repository.")
    public Double repositoryPercentage;

    /**
     * Left null when the client does not pick a candidate; its type comes from the devmgr symbol
     * API.
     */
    @XmlElement(required = false)
    @ApiModelProperty(required = false,
            value = "Allows a repository candidate to be manually specified for use in the conversion. By" +
                    " default, the best candidate will be selected.")
    public ConcatVolumeCandidate repositoryCandidate;

    @XmlElement(required = false)
    @ApiModelProperty(required = false, value = "The repository utilization warning threshold percentage.")
    public Integer fullThreshold;

}

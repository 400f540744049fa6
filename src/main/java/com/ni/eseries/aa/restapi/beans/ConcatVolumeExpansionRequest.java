/*
 * Request bean carrying the identifier of an existing concatenated repository volume and one
 * expansion candidate to grow it with. It only holds the two values through plain getters and
 * setters. Both are marked required for binding, but nothing in the class checks that they are
 * set, so a default-constructed request has both null.
 */
package com.ni.eseries.aa.restapi.beans;

import devmgr.api.symbol.ConcatVolumeCandidate;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Used to expand an existing repository.
 *
 */
@ApiModel(description = "Expand the repository of a Snapshot Group, Snapshot Volume, AsyncMirror Member, or ThinVolume.")
@XmlRootElement
public class ConcatVolumeExpansionRequest {

    @XmlElement(required = true)
    @ApiModelProperty(required = true, value = "Identifier of the concatVolume to expand.")
    private String repositoryRef;

    @XmlElement(required = true)
    @ApiModelProperty(required = true, value = "An expansion candidate to use for expanding the capacity of the repository.")
    private ConcatVolumeCandidate expansionCandidate;

    public ConcatVolumeCandidate getExpansionCandidate() {
        return expansionCandidate;
    }

    public void setExpansionCandidate(ConcatVolumeCandidate expansionCandidate) {
        this.expansionCandidate = expansionCandidate;
    }

    public String getRepositoryRef() {
        return repositoryRef;
    }

    public void setRepositoryRef(String repositoryRef) {
        this.repositoryRef = repositoryRef;
    }
}

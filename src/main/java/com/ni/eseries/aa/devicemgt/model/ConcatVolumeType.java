/*
 * Names the four categories of concatenated volume, published in the REST model and XML binding.
 */
package com.ni.eseries.aa.devicemgt.model;

import io.swagger.annotations.ApiModel;

import javax.xml.bind.annotation.XmlRootElement;

@ApiModel
@XmlRootElement
public enum ConcatVolumeType {
    snapshot,
    thinVolume,
    asyncMirror,
    other
}

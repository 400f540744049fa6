/*
 * Models a tag: an identifier, one key and a list of values, plus flags for whether it may be
 * deleted and assigned by users. The three-argument constructor makes a tag with both flags true,
 * and the copy constructor duplicates another tag. The no-argument constructor leaves both flags
 * false and the values null.
 */
package com.ni.eseries.aa.devicemgt.model;

import devmgr.api.model.Identifiable;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@ApiModel(description = "A representation of multiple key-value pairs.")
public class MetadataTag
    implements Serializable, Identifiable {

  @ApiModelProperty(required = true, value = "")
  private String id;

  @Override
  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  /**
   * Copies the values into a new ArrayList, so later edits to either tag's list do not show in the
   * other. The source must have a non-null value list, or this throws NullPointerException.
   */
  public MetadataTag(MetadataTag copy) {
    this.id = copy.getId();
    this.key = copy.getKey();
    this.values = new ArrayList<>(copy.getValues());
    this.deletable = copy.isDeletable();
    this.userAssignable = copy.isUserAssignable();
  }

  public MetadataTag(String id, String key, List<String> values) {
    this.key = key;
    // Keeps the caller's list itself, so changes made to it afterwards are visible through
    // getValues.
    this.values = values;
    this.deletable = true;
    this.userAssignable = true;
    this.id = id;
  }

  public MetadataTag() {
  }

  @ApiModelProperty(required = true, value = "")
  private String key;

  @ApiModelProperty(required = true, value = "")
  private List<String> values;

  @ApiModelProperty(required = true, value = "")
  private boolean deletable;

  @ApiModelProperty(required = true, value = "")
  private boolean userAssignable;

  public String getKey() {
    return key;
  }

  public void setKey(String key) {
    this.key = key;
  }

  public List<String> getValues() {
    return values;
  }

  public void setValues(List<String> values) {
    this.values = values;
  }

  public boolean isDeletable() {
    return deletable;
  }

  public void setDeletable(boolean deletable) {
    this.deletable = deletable;
  }

  public boolean isUserAssignable() {
    return userAssignable;
  }

  public void setUserAssignable(boolean userAssignable) {
    this.userAssignable = userAssignable;
  }
}

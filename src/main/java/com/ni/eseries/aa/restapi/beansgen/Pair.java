/*
 * Holds a string key and value, such as one HTTP header, with equality over both fields. With no
 * @JsonProperty annotations, Jackson takes the property names key and value from the getters and
 * setters.
 */
package com.ni.eseries.aa.restapi.beansgen;

import io.swagger.annotations.ApiModelProperty;

import java.util.Objects;

/**
 * A key and value pair, e.g. one HTTP header value.
 */
public class Pair {
  private String key = null;

  private String value = null;

  @ApiModelProperty(value = "The key")
  public String getKey() {
    return key;
  }

  public void setKey(String key) {
    this.key = key;
  }

  @ApiModelProperty(value = "The value")
  public String getValue() {
    return value;
  }

  public void setValue(String value) {
    this.value = value;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    Pair pair = (Pair) o;
    // Both key and value must match, and a null key equals only another null key.
    return Objects.equals(this.key, pair.key) &&
        Objects.equals(this.value, pair.value);
  }

  @Override
  public int hashCode() {
    return Objects.hash(key, value);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class Pair {\n");
    sb.append("    key: ").append(toIndentedString(key)).append("\n");
    sb.append("    value: ").append(toIndentedString(value)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(Object o) {
    // Gives the text null for a missing key or value, so toString never fails on unset fields.
    if (o == null) {
      return "null";
    }
    return o.toString().replace("\n", "\n    ");
  }
}

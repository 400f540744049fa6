/*
 * Mutable pair of two values with left and right accessors, key and value aliases for them, and
 * value-based equality and hashing.
 */
package com.ni.eseries.aa.devicemgt.model;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

@ApiModel(description = "")
public class Pair<X, Y> {

  public static <X, Y> Pair<X, Y> of(X l, Y r) {
    return new Pair<>(l, r);
  }

  public Pair() {
  }

  public Pair(X L, Y R) {
    this.L = L;
    this.R = R;
  }

  @ApiModelProperty(required = true, value = "")
  private X L;

  @ApiModelProperty(required = true, value = "")
  private Y R;

  public X getLeft() {
    return L;
  }

  public X getKey() {
    return getLeft();
  }

  public Y getValue() {
    return getRight();
  }

  public void setLeft(X l) {
    L = l;
  }

  public Y getRight() {
    return R;
  }

  public void setRight(Y r) {
    R = r;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // Checks against the raw Pair type, so a Pair<String, Integer> and a Pair<Object, Object>
    // holding equal values compare equal.
    if (!(o instanceof Pair)) {
      return false;
    }

    Pair pair = (Pair) o;

    if (L != null ? !L.equals(pair.L) : pair.L != null) {
      return false;
    }
    if (R != null ? !R.equals(pair.R) : pair.R != null) {
      return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    // Computes 31 times the left hash plus the right hash, with null counting as 0; a left hash of
    // 2 and a right hash of 5 give 67. Changing either side through a setter changes the hash.
    int base = 31;
    int result = L != null ? L.hashCode() : 0;
    result = base * result + (R != null ? R.hashCode() : 0);
    return result;
  }
}

/*
 * Models one folder rule as a type, a key and a value, all set by the constructor, since there are
 * no setters. equals and hashCode use the same three fields, so a HashSet of rules keeps one copy
 * of each.
 */
package com.ni.eseries.aa.devicemgt.model;

import com.ni.eseries.aa.restapi.beans.folders.RuleType;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.Objects;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * A folder rule: storage systems whose attribute or metadata tag named by key has the value belong
 * to the folder. Rules are equal when type, key and value are, so duplicates can be dropped.
 */
@XmlRootElement
@ApiModel(description = "A rule selecting the storage systems of a folder.")
public class Rule implements Serializable {
    private static final long serialVersionUID = 1L;

    @ApiModelProperty(required = true, value = "Whether the key names an attribute or a metadata tag.")
    private RuleType ruleType;

    @ApiModelProperty(required = true, value = "The attribute or metadata tag name.")
    private String key;

    /**
     * A null value and "*" differ in equals, so Rule(t, k, null) and Rule(t, k, "*") count as two
     * rules even though both match any value.
     */
    @ApiModelProperty(required = false, value = "The value to match; '*' or no value matches any value.")
    private String value;

    /**
     * Left empty for binding; all fields start null.
     */
    public Rule() {
    }

    public Rule(RuleType ruleType, String key, String value) {
        this.ruleType = ruleType;
        this.key = key;
        this.value = value;
    }

    public RuleType getRuleType() {
        return ruleType;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        Rule rule = (Rule) o;
        // ruleType is compared by reference with ==, while key and value go through
        // Objects.equals, which treats two nulls as equal.
        return ruleType == rule.ruleType && Objects.equals(key, rule.key) && Objects.equals(value, rule.value);
    }

    @Override
    public int hashCode() {
        return Objects.hash(ruleType, key, value);
    }
}

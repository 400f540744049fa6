/*
 * Models a folder as an id, a parent link, a name, a reserved flag and two optional lists that
 * define its members. Both lists stay null until they are set or until the first add call creates
 * them, so readers must allow for null as well as empty. The copy constructor gives each copy its
 * own lists. equals and hashCode cover every field, so two folders match only when their lists
 * hold equal items in the same order.
 */
package com.ni.eseries.aa.devicemgt.model;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * A folder of storage systems: those its rules select plus those it lists by id. Folders nest
 * through parentFolderId; "__root__" is the top.
 */
@XmlRootElement
@ApiModel(description = "A folder of storage systems.")
public class Folder implements Serializable {
    private static final long serialVersionUID = 1L;

    @ApiModelProperty(required = true, value = "The folder id.")
    private String folderId;

    @ApiModelProperty(required = true, value = "The id of the parent folder.")
    private String parentFolderId;

    @ApiModelProperty(required = true, value = "The folder name.")
    private String name;

    @ApiModelProperty(required = true, value = "True for the built-in folder, which cannot be deleted.")
    private boolean reserved;

    @ApiModelProperty(required = false, value = "The rules selecting storage systems; all must match.")
    private List<Rule> rules;

    @ApiModelProperty(required = false, value = "The storage systems listed in the folder by id.")
    private List<String> storageSystemIds;

    public Folder() {
    }

    /**
     * Creates an ordinary folder: reserved is false and both lists are null.
     */
    public Folder(String folderId, String parentFolderId, String name) {
        this(folderId, parentFolderId, name, false);
    }

    public Folder(String folderId, String parentFolderId, String name, boolean reserved) {
        this.folderId = folderId;
        this.parentFolderId = parentFolderId;
        this.name = name;
        this.reserved = reserved;
    }

    /**
     * A copy whose lists can be changed without changing the original.
     */
    public Folder(Folder folder) {
        this(folder.folderId, folder.parentFolderId, folder.name, folder.reserved);
        // Only the lists are new; the Rule objects and strings inside them are shared with the
        // original.
        this.rules = folder.rules == null ? null : new ArrayList<>(folder.rules);
        this.storageSystemIds = folder.storageSystemIds == null ? null : new ArrayList<>(folder.storageSystemIds);
    }

    public String getFolderId() {
        return folderId;
    }

    public void setFolderId(String folderId) {
        this.folderId = folderId;
    }

    public String getParentFolderId() {
        return parentFolderId;
    }

    public void setParentFolderId(String parentFolderId) {
        this.parentFolderId = parentFolderId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isReserved() {
        return reserved;
    }

    public void setReserved(boolean reserved) {
        this.reserved = reserved;
    }

    public List<Rule> getRules() {
        return rules;
    }

    /**
     * Stores the caller's list itself, so later changes to that list change this folder.
     */
    public void setRules(List<Rule> rules) {
        this.rules = rules;
    }

    /**
     * Creates the list on first use; a rule already present is added again, since no duplicate
     * check is made.
     */
    public void addRule(Rule rule) {
        if (rules == null) {
            rules = new ArrayList<>();
        }
        rules.add(rule);
    }

    public List<String> getStorageSystemIds() {
        return storageSystemIds;
    }

    public void setStorageSystemIds(List<String> storageSystemIds) {
        this.storageSystemIds = storageSystemIds;
    }

    /**
     * Same lazy creation as addRule; duplicate ids are kept.
     */
    public void addStorageSystemId(String storageSystemId) {
        if (storageSystemIds == null) {
            storageSystemIds = new ArrayList<>();
        }
        storageSystemIds.add(storageSystemId);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        Folder folder = (Folder) o;
        // A null list and an empty list are not equal here, so a folder whose list was never
        // created differs from one whose list was emptied.
        return reserved == folder.reserved
                && Objects.equals(folderId, folder.folderId)
                && Objects.equals(parentFolderId, folder.parentFolderId)
                && Objects.equals(name, folder.name)
                && Objects.equals(rules, folder.rules)
                && Objects.equals(storageSystemIds, folder.storageSystemIds);
    }

    @Override
    public int hashCode() {
        // Hashes the mutable fields, so a folder changed while it is in a hash set or used as a
        // map key can no longer be found there.
        return Objects.hash(folderId, parentFolderId, name, reserved, rules, storageSystemIds);
    }
}

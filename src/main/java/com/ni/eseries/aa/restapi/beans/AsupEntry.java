/*
 * One file entry in a bundle registration. It holds a file name, an optional path, a priority, a
 * content type, a description and a list of integers that gives its dispatch schedule. Entries are
 * collected in AsupRegistrationRequest.entries. Being Serializable, an entry can be
 * Java-serialized along with that request.
 */
package com.ni.eseries.aa.restapi.beans;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

@ApiModel
@XmlRootElement
public class AsupEntry implements Serializable {

    /**
     * Leaves the strings null, priority 0 and schedule an empty list.
     */
    public AsupEntry() {

    }

    /**
     * The parameter order puts schedule before contentType, unlike the assignments. The given list
     * is stored as is, so a null argument replaces the empty default.
     */
    public AsupEntry(String fileName, String filePath, int priority, List<Integer> schedule, String contentType, String description) {

        this.fileName = fileName;
        this.filePath = filePath;
        this.priority = priority;
        this.contentType = contentType;
        this.description = description;
        this.schedule = schedule;

    }

    @ApiModelProperty(required = true, value = "File name of the entry")
    private String fileName;
    @ApiModelProperty(required = false, value = "File path of the entry")
    private String filePath;
    /**
     * Primitive int, so an unset priority reads as 0.
     */
    @ApiModelProperty(required = true, value = "Priority of the entry")
    private int priority;
    @ApiModelProperty(required = true, value = "Content type of the entry")
    private String contentType;
    @ApiModelProperty(required = true, value = "Description of the entry")
    private String description;
    /**
     * Starts as an empty list rather than null, so getSchedule can be iterated without a null
     * check unless null was stored.
     */
    @ApiModelProperty(required = true, value = "Scheduled dispatch of the entry")
    private List<Integer> schedule = new ArrayList<Integer>();

    public String getFileName() {
        return fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public int getPriority() {
        return priority;
    }

    public String getContentType() {
        return contentType;
    }

    public String getDescription() {
        return description;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Returns the live list, so adding to it changes this entry.
     */
    public List<Integer> getSchedule() {
        return schedule;
    }

    /**
     * Stores the reference without copying, and accepts null.
     */
    public void setSchedule(List<Integer> schedule) {
        this.schedule = schedule;
    }

}

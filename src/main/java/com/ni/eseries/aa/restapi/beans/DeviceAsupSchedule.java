/*
 * Holds the AutoSupport schedule as four int bounds (a daily and a weekly minimum and maximum)
 * plus an array of DayOfWeek values, with one getter and setter pair per field. It implements
 * Serializable and carries @XmlRootElement, so it can be written by Java serialization or by JAXB.
 */
package com.ni.eseries.aa.restapi.beans;

import devmgr.api.symbol.DayOfWeek;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * Contains the ASUP scheduling configuration
 *
 */
@ApiModel
@XmlRootElement
public class DeviceAsupSchedule implements Serializable {


    /**
     * The int bounds are zero until they are set, and no setter checks that a minimum is at most
     * its maximum.
     */
    @ApiModelProperty(required = true, value = "ASUP daily minimum time")
    private int dailyMinTime;

    @ApiModelProperty(required = true, value = "ASUP daily maximum time")
    private int dailyMaxTime;

    @ApiModelProperty(required = true, value = "ASUP weekly minimum time")
    private int weeklyMinTime;

    @ApiModelProperty(required = true, value = "ASUP weekly maximum time")
    private int weeklyMaxTime;

    @ApiModelProperty(required = true, value = "ASUP days of week")
    private DayOfWeek[] daysOfWeek;


    public int getDailyMinTime() {
        return dailyMinTime;
    }

    public void setDailyMinTime(int dailyMinTime) {
        this.dailyMinTime = dailyMinTime;
    }

    public int getDailyMaxTime() {
        return dailyMaxTime;
    }

    public void setDailyMaxTime(int dailyMaxTime) {
        this.dailyMaxTime = dailyMaxTime;
    }

    public int getWeeklyMinTime() {
        return weeklyMinTime;
    }

    public void setWeeklyMinTime(int weeklyMinTime) {
        this.weeklyMinTime = weeklyMinTime;
    }

    public int getWeeklyMaxTime() {
        return weeklyMaxTime;
    }

    public void setWeeklyMaxTime(int weeklyMaxTime) {
        this.weeklyMaxTime = weeklyMaxTime;
    }

    public DayOfWeek[] getDaysOfWeek() {
        return daysOfWeek;
    }

    /**
     * Keeps the caller's array itself rather than a copy, and getDaysOfWeek returns that same
     * array, so editing the array changes this bean.
     */
    public void setDaysOfWeek(DayOfWeek[] days) {
        this.daysOfWeek = days;
    }
}

/*
 * Describes a schedule to create for a snapshot or legacy snapshot: the action, an optional target
 * object, the calendar method, the daily times, start and end dates, and a time zone. The fields
 * are public and bound directly, and the class has no methods. Which optional day and month arrays
 * apply depends on scheduleMethod: daysOfWeek for the weekly method, and monthsOfYear with
 * daysOfMonth for the monthly by date method.
 */
package com.ni.eseries.aa.restapi.beans;

import devmgr.api.symbol.DailySchedule;
import devmgr.api.symbol.DayOfMonth;
import devmgr.api.symbol.DayOfWeek;
import devmgr.api.symbol.MonthOfYear;
import devmgr.api.symbol.ScheduleAction;
import devmgr.api.symbol.ScheduleMethod;
import devmgr.api.symbol.TimeZoneDescription;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A request object for creating a Schedule.
 * <p>
 * Creates a Schedule for a Snapshot (PiT) or Legacy Snapshot.
 */
@XmlRootElement
@ApiModel(
    description = "Creates a Schedule for a Snapshot (PiT) or Legacy Snapshot.")
public class ScheduleCreateRequest {

    @ApiModelProperty(
        required = true,
        value = "The schedule action type.")
    public ScheduleAction action;

    @ApiModelProperty(
        required = false,
        value = "The SYMbol reference of the target object.")
    @XmlElement(
        required = false)
    public String targetObject;

    @ApiModelProperty(
        required = true,
        value = "The schedule calendar type.")
    public ScheduleMethod scheduleMethod;

    /**
     * Required for every scheduleMethod, unlike the day and month arrays that follow.
     */
    @ApiModelProperty(
        required = true,
        value = "The daily schedule times for all schedule methods.")
    public DailySchedule dailySchedule;

    @ApiModelProperty(
        required = false,
        value = "The days of the week for the weekly schedule method.")
    @XmlElement(
        required = false)
    public DayOfWeek[] daysOfWeek;

    @ApiModelProperty(
        required = false,
        value = "The months of the year for the monthly by date schedule method.")
    @XmlElement(
        required = false)
    public MonthOfYear[] monthsOfYear;

    @ApiModelProperty(
        required = false,
        value = "The days of the month for the monthly by date schedule method.")
    @XmlElement(
        required = false)
    public DayOfMonth[] daysOfMonth;

    @ApiModelProperty(
        required = true,
        value = "The start date for the schedule.")
    public Long startDate;

    /**
     * A boxed Long like startDate, so an omitted value binds as null, which is not the same as the
     * 0 that means no end date.
     */
    @ApiModelProperty(
        required = true,
        value = "The end date for the schedule, 0 for no end date.")
    public Long endDate;

    @ApiModelProperty(
        required = true,
        value = "The schedule time zone information.")
    public TimeZoneDescription timezone;
}

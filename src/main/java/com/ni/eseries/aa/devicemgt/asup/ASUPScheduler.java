/*
 * Keeps one recurring AutoSupport collect-and-dispatch job in the shared cron4j scheduler. At
 * startup, init reads the stored configuration file, applies the asupEnable property and schedules
 * the job when it is enabled. buildSchedule turns a schedule type, weekdays, months and days into
 * a five-field cron4j pattern. setSchedule registers or reschedules the task under the remembered
 * scheduleId, which getSchedule, stop and diffAsupSchedule then look up. Once a job is running,
 * later builds copy its minute and hour, so only the day fields change.
 */
package com.ni.eseries.aa.devicemgt.asup;

import com.ni.eseries.aa.ScheduleManager;
import com.ni.eseries.aa.devicemgt.XmlDataHandler;
import com.ni.eseries.aa.devicemgt.model.asup.AutoSupportDispatchType;
import com.ni.eseries.aa.devicemgt.model.asup.AutoSupportOperationType;
import com.ni.eseries.aa.devicemgt.model.asup.AutoSupportScheduleType;
import com.ni.eseries.aa.devicemgt.model.exceptions.ExceptionTypes;
import com.ni.eseries.aa.devicemgt.model.exceptions.SanModelException;
import com.ni.eseries.aa.restapi.beans.AsupResponse;
import com.ni.eseries.aa.restapi.beans.asup.AutoSupportConfigResponse;
import com.ni.eseries.aa.restapi.beans.asup.AutoSupportRequest;

import it.sauronsoftware.cron4j.Scheduler;
import it.sauronsoftware.cron4j.SchedulingPattern;

import java.io.File;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ASUPScheduler {

    private static final Logger LOG = LoggerFactory.getLogger(ASUPScheduler.class);
    /**
     * Task id returned by the scheduler; it is null until the first setSchedule on a running
     * scheduler, then reused so later calls reschedule instead of adding a second task.
     */
    private String scheduleId;
    /**
     * Defaults for the enum-based buildSchedule: Sunday (cron4j weekday 0) for weekly and day 1
     * for monthly.
     */
    private static final List<Integer> DEFAULT_WEEKLY_SCHEDULE_DAYS = Arrays.asList(0);
    private static final List<Integer> DEFAULT_MONTHLY_SCHEDULE_DAYS = Arrays.asList(1);

    /**
     * Runs at each trigger: it reads the current configuration fresh, maps its schedule type to
     * the dispatch type with the same numeric value and requests collect-and-dispatch. Any
     * failure, including a schedule type with no matching dispatch type, is only logged, so
     * nothing propagates out of the run.
     */
    private Runnable scheduleTask = () -> {
        try {
            AutoSupportService service = new AutoSupportService();
            AutoSupportConfigResponse currentConfig = service.getConfiguration();
            AutoSupportDispatchType dispatchType = ASUPUtilities.convertScheduleTypeToDispatchType(currentConfig.getScheduleType());
            AutoSupportRequest request = new AutoSupportRequest();
            request.setOperationType(AutoSupportOperationType.collectAndDispatch);
            if (dispatchType == null) {
                throw new AsupDispatchException("Encountered invalid dispatch type");
            }
            request.setDispatchType(dispatchType);
            service.triggerBundleCollection(request);
        } catch (Exception e) {
            LOG.error("Scheduled AutoSupport dispatch failed", e);
        }
    };


    private ASUPScheduler() {

    }

    /**
     * The config file is ASUPConfig.xml in the directory named by the devicemgt.arraydata.dir
     * property, falling back to the user.home system property and then to the working directory.
     * If ScheduleManager has no scheduler yet, setSchedule does nothing and no job starts.
     */
    public static synchronized void init(Properties props) {
        LOG.info("Initializing the AutoSupport scheduler");

        XmlDataHandler handler = new XmlDataHandler();
        AsupResponse asupInfo = new AsupResponse();

        String userHome = System.getProperty(ASUPUtilities.USER_HOME_PROPERTY, ASUPUtilities.DEFAULT_USER_HOME);
        String defDir = props.getProperty(ASUPUtilities.ARRAY_DATA_DIR_PROPERTY, userHome);
        File asupFile = new File(defDir, ASUPUtilities.ASUP_CONFIG_FILE);
        if (asupFile.exists()) {
            LOG.info("AsupConfig file {}", asupFile.getAbsolutePath());
            asupInfo = handler.getAsupData(asupFile);
            // A present asupEnable property overrides the stored flag, and the merged result is
            // written back before scheduling.
            String asupProperty = props.getProperty("asupEnable");
            if (asupProperty != null) {
                asupInfo.setEnabled(Boolean.parseBoolean(asupProperty));
            }

            try {
                handler.saveAsupData(asupFile, asupInfo);
            } catch (Exception e) {
                LOG.info("Failed to save ASUP data to file: {}", asupFile);
            }

            // schedule types 0, 1 and 2 are daily, weekly and monthly
            if (asupInfo.isEnabled() && (asupInfo.getScheduleType() == 0
                    || asupInfo.getScheduleType() == 1
                    || asupInfo.getScheduleType() == 2)) {
                String schedule = ASUPScheduler.getInstance().buildSchedule(asupInfo);
                LOG.info("Asup schedule - {}", schedule);
                try {
                    if (schedule != null) {
                        ASUPScheduler.getInstance().setSchedule(schedule);
                        handler.saveAsupData(asupFile, asupInfo);
                    }
                } catch (Exception e) {
                    LOG.info("Failed to start asup schedule - {}", schedule);
                }
            } else {
                LOG.info("Asup Disabled");
            }
        } else {
            // With no stored file, a new config with delivery type 1 (HTTPS in ASUPUtilities) is
            // saved only when enabled; a missing asupEnable parses as false, so then nothing is
            // scheduled or saved.
            AsupResponse config = new AsupResponse();
            config.setDeliveryType(1);
            config.setEnabled(Boolean.parseBoolean(props.getProperty("asupEnable")));
            if (config.isEnabled()) {
                try {
                    LOG.info("Creating default asup schedule");
                    String schedule = ASUPScheduler.getInstance().buildSchedule(asupInfo);
                    ASUPScheduler.getInstance().setSchedule(schedule);
                    handler.saveAsupData(asupFile, config);
                    LOG.info("Started default asup schedule");
                } catch (Exception e) {
                    LOG.error("Failed to start default asup schedule");
                }
            } else {
                LOG.info("Asup Disabled");
            }
        }
    }

    /**
     * Initialization-on-demand holder: the instance is created when ASUPSchedulerImpl is first
     * loaded, which the JVM does once and thread-safely.
     */
    public static ASUPScheduler getInstance() {
        return ASUPSchedulerImpl.scheduler;
    }

    private static class ASUPSchedulerImpl {

        public static ASUPScheduler scheduler = new ASUPScheduler();
    }

    /**
     * sets the schedule for the given schedule validates the schedule pattern
     * only sets if the scheduler is already running, does reschedule if the
     * schedule pattern has already been set
     *
     * @param schedule - valid cron-4j schedule format
     * @throws SanModelException if the schedule pattern is invalid
     */
    public void setSchedule(@Nonnull String schedule) throws SanModelException {
        if (schedule == null || !SchedulingPattern.validate(schedule)) {
            throw SanModelException.mkDevlibException(ExceptionTypes.invalidSchedulePattern);
        }
        // With no scheduler available, the call returns without scheduling and without error.
        Scheduler scheduler = ScheduleManager.getInstance().getScheduler();
        if (scheduler != null) {
            // The task lookup covers an id the scheduler no longer holds, for example after stop;
            // in that case a fresh task is scheduled and its new id kept.
            if (scheduleId != null && scheduler.getTask(scheduleId) != null) {
                scheduler.reschedule(scheduleId, schedule);
            } else {
                scheduleId = scheduler.schedule(schedule, scheduleTask);
            }
        }
    }

    /**
     * Returns the pattern to apply, or null when the new settings give the same day-of-month,
     * month and day-of-week fields as the running pattern. Minute and hour are not compared
     * because buildSchedule copies them from the running pattern. For example, a running "3 15 * *
     * 0" with weekly Sunday settings gives null, while weekly Monday settings give "3 15 * * 1".
     */
    public String diffAsupSchedule(AsupResponse asupInfo) {
        String newSchedule = buildSchedule(asupInfo);
        String current = getSchedule();
        if (current == null || newSchedule == null) {
            // scheduler not started or bad input
            return newSchedule;
        }

        String[] newTokens = newSchedule.trim().split(" ");
        String[] currentTokens = current.trim().split(" ");
        if (newTokens.length < 5 || currentTokens.length < 5) {
            // invalid schedules.
            return newSchedule;
        }

        for (int i = 2; i < 5; i++) {
            if (!newTokens[i].equals(currentTokens[i])) {
                return newSchedule;
            }
        }

        return null;
    }

    /**
     * A null argument is ignored here rather than rejected as setSchedule does.
     */
    public void updateSchedule(@Nonnull String newSchedule) throws SanModelException {
        if (newSchedule != null) {
            setSchedule(newSchedule);
        }
    }

    @Deprecated
    @Nullable
    public String buildSchedule(AsupResponse asupInfo) {
        // Types 3 and 4 produce no pattern; convertScheduleType maps 3 to NONE.
        if (asupInfo == null || asupInfo.getScheduleType() == 3 || asupInfo.getScheduleType() == 4) {
            return null;
        }
        return buildSchedule(asupInfo.getScheduleType(), asupInfo.getWeekdays(),
                asupInfo.getMonths(), asupInfo.getScheduledDays());
    }

    @Nullable
    public String buildSchedule(@Nonnull AutoSupportScheduleType scheduleType) {
        LOG.debug("scheduleType: {}", scheduleType);
        String schedule;
        switch (scheduleType) {
            case daily:
                schedule = buildSchedule(scheduleType.getValue(), null, null, null);
                break;
            case weekly:
                schedule = buildSchedule(scheduleType.getValue(), DEFAULT_WEEKLY_SCHEDULE_DAYS, null, null);
                break;
            case monthly:
                schedule = buildSchedule(scheduleType.getValue(), null, null, DEFAULT_MONTHLY_SCHEDULE_DAYS);
                break;
            default:
                LOG.warn("Unhandled scheduleType: {}", scheduleType);
                // With assertions enabled this throws AssertionError; otherwise the method returns
                // null.
                assert false;
                schedule = null;
        }
        return schedule;
    }

    /**
     *
     * @param scheduleType
     * @param scheduledWeekdays
     * @param scheduledMonths
     * @param scheduledDaysInMonth
     * @return schedule string - can be valid or invalid
     * @invariant: schedule string is compatible with the ASUP UI schedule
     * values
     */
    @Nonnull
    public String buildSchedule(int scheduleType, @Nullable List<Integer> scheduledWeekdays,
            @Nullable List<Integer> scheduledMonths, @Nullable List<Integer> scheduledDaysInMonth) {
        // The five-minute offset puts a new job's first run shortly after now: at 14:58 the time
        // fields become "3 15". The add rolls over hour and day, so at 23:57 they become "2 0" and
        // the date moves to the next day, which also changes the weekday used below.
        Calendar date = Calendar.getInstance();
        date.add(Calendar.MINUTE, 5);

        // minutes hours - defaults to 5 minutes from now unless a schedule is already running
        String newSchedule = date.get(Calendar.MINUTE) + " " + date.get(Calendar.HOUR_OF_DAY);
        String currentSchedule = getSchedule();
        if (currentSchedule != null) {
            String[] currentTokens = currentSchedule.trim().split(" ");
            // Keeps the running job's minute and hour so that changing the days does not move the
            // time of day.
            if (currentTokens.length > 1) {
                newSchedule = currentTokens[0] + " " + currentTokens[1];
            }
        }
        if (scheduleType == 0) {
            return newSchedule + " * * *";
        } else if (scheduleType == 1) {
            if (scheduledWeekdays != null) {
                // Sorts the caller's list in place.
                Collections.sort(scheduledWeekdays);
                // Calendar counts Sunday as 1, so subtracting one gives cron4j's 0-6 weekday. This
                // value survives only when the list is empty, because the first element replaces
                // it; for example [3, 1] gives "1,3".
                String daysOfWeek = String.valueOf(date.get(Calendar.DAY_OF_WEEK) - 1);
                boolean first = true;
                for (int scheduledWeekday : scheduledWeekdays) {
                    String delimit = first ? "" : ",";
                    daysOfWeek = first ? "" : daysOfWeek;
                    daysOfWeek += delimit + scheduledWeekday;
                    first = false;
                }
                return newSchedule + " * * " + daysOfWeek;
            }
        } else if (scheduleType == 2) {
            if (scheduledMonths != null && scheduledDaysInMonth != null) {
                // Both caller lists are sorted in place.
                Collections.sort(scheduledDaysInMonth);
                Collections.sort(scheduledMonths);

                // An empty list leaves "*" here, meaning every day or every month.
                String daysOfMonth = "*";
                String months = "*";
                boolean first = true;
                for (int i : scheduledDaysInMonth) {
                    String delimit = first ? "" : ",";
                    daysOfMonth = first ? "" : daysOfMonth;
                    // Any day of 32 or more becomes cron4j's L, the last day of the month. For
                    // example, days [32, 15] with months [6, 1] give "15,L 1,6" as the
                    // day-of-month and month fields.
                    if (i >= 32) {
                        // last day of the month
                        daysOfMonth += delimit + "L";
                    } else {
                        daysOfMonth += delimit + i;
                    }
                    first = false;
                }
                first = true;
                for (int scheduledMonth : scheduledMonths) {
                    String delimit = first ? "" : ",";
                    months = first ? "" : months;
                    months += delimit + scheduledMonth;
                    first = false;
                }

                return newSchedule + " " + daysOfMonth + " " + months + " *";
            }
        }
        // fall back to a weekly schedule on the current day for any other or invalid input
        return newSchedule + " * * " + (date.get(Calendar.DAY_OF_WEEK) - 1);
    }

    /**
     * Returns null when there is no scheduler or it holds no task under scheduleId.
     */
    private SchedulingPattern getSchedulePattern() {
        SchedulingPattern pattern = null;
        Scheduler sched = ScheduleManager.getInstance().getScheduler();
        if (sched != null && sched.getTask(scheduleId) != null) {
            pattern = sched.getSchedulingPattern(scheduleId);
        }
        return pattern;
    }

    /**
     *
     * @return the current schedule pattern, or null if nothing is scheduled
     *
     */
    public String getSchedule() {
        SchedulingPattern pattern = getSchedulePattern();
        return pattern != null ? pattern.toString() : null;
    }

    /**
     * Stops the scheduled task from being called.
     */
    public void stop() {
        // scheduleId is kept, so a later setSchedule finds no task under it and schedules a new
        // one.
        Scheduler sched = ScheduleManager.getInstance().getScheduler();
        if (sched != null && sched.getTask(scheduleId) != null) {
            sched.deschedule(scheduleId);
        }
    }

}

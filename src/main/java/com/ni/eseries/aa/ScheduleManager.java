package com.ni.eseries.aa;

import it.sauronsoftware.cron4j.Scheduler;

import java.util.Properties;

/**
 * Class that wraps the global scheduler. Its purpose is to provide a single
 * scheduler to be used for all recurrent tasks.
 *
 */

public class ScheduleManager {
	
	private static ScheduleManager instance;
	
	final Scheduler scheduler;
	
	private ScheduleManager(Properties props){
		scheduler = new Scheduler();
		// Daemon thread, so the scheduler never keeps the JVM alive on its own.
		scheduler.setDaemon(true);
		scheduler.start();
	}

	/**
	 * Throws until init has run, and again after deinit, until init is called once more.
	 */
	public static synchronized ScheduleManager getInstance(){
		if(null == instance){
			throw new IllegalStateException("Must Call Init First");
		}
		
		return instance;
	}
	
	/**
	 * Only the first call creates and starts the scheduler; later calls return without reading the
	 * given properties.
	 */
	public static synchronized void init(Properties props){
		if(null != instance){
			return;
		}

		instance = new ScheduleManager(props);		

	}
	
	private void stop(){
		scheduler.stop();
	}
	
	public static synchronized void deinit(){
		if(null != instance){
			instance.stop();
		}
		// Cleared even when nothing was initialised, so init can create a fresh scheduler
		// afterwards.
		instance = null;
	}

	/**
	 * Returns the global scheduler.
	 * @return the global scheduler.
	 */
	public Scheduler getScheduler(){
		return scheduler;
	}

}

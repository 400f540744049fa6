/*
 * Contract for a REST application: it reports its API version and its resource classes.
 */
package com.ni.eseries.aa.restapi;

import com.ni.eseries.aa.devicemgt.internal.ApplicationVersion;

import java.util.Set;

public interface RestApplication {
	public ApplicationVersion getApplicationVersion();
	public Set<Class<?>> getRestResourceClasses();
}

/*
 * Enumerates the REST API versions, each pairing a marker annotation class for its resources with
 * the URL base path they are served under.
 */
package com.ni.eseries.aa.devicemgt.internal;

import java.lang.annotation.Annotation;

public enum ApplicationVersion {
	V2(V2.class, "/devmgr/v2"),
	V3(V3.class, "/devmgr/v3"),
	experimental(Experimental.class, "/devmgr/experimental"),
	utils(Utils.class, "/devmgr/utils"),
	internal(Internal.class, "/devmgr/internal");

	private String basePath;
	private Class<? extends Annotation> resourceAnnotation;

	public String getBasePath() {
		return this.basePath;
	}

	public Class<? extends Annotation> getResourceAnnotation() {
		return this.resourceAnnotation;
	}

	/**
	 * Both values are fixed per constant and exposed only through the getters.
	 */
	private ApplicationVersion(Class<? extends Annotation> annotation, String basePath) {
		this.resourceAnnotation = annotation;
		this.basePath = basePath;
	}
}

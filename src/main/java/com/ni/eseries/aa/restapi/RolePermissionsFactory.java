/*
 * Lazily creates one shared RolePermissions on the first call; the synchronized getter stops
 * concurrent first calls from building two.
 */
package com.ni.eseries.aa.restapi;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RolePermissionsFactory {

	private static final Logger LOG = LoggerFactory.getLogger(UserRoles.class);
	private static UserRoles PERMISSIONS_CACHE;


	public static synchronized UserRoles getRolePermissionsCache() {

		if (PERMISSIONS_CACHE == null) {
			PERMISSIONS_CACHE = new RolePermissions();
		}

		return PERMISSIONS_CACHE;
	}
}

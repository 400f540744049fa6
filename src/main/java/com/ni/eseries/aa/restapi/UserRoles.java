/*
 * Read-only view of the permission model: the full entry list, the exact method-and-endpoint
 * table, roles per SYMbol procedure, and template matching of concrete routes. RolePermissions
 * implements it, and RolePermissionsFactory hands out the shared instance.
 */
package com.ni.eseries.aa.restapi;

import com.google.common.collect.HashBasedTable;
import com.ni.eseries.aa.restapi.beans.RolePermissionData;

import java.util.List;
import java.util.Optional;

import javax.annotation.Nonnull;

public interface UserRoles {

	/** This method returns role permissions data in {@link RolePermissionData} format.
	 */
	public @Nonnull List<RolePermissionData> getRolePermissions();

	/** This method returns role permissions data in array format.
	 *
	 * @param procedureName Name of the Symbol procedure to get allowed roles for
	 */
	public @Nonnull String[] getSymbolRolePermissions(String procedureName);

	public @Nonnull HashBasedTable<String, String, String[]> getRolePermissionsTable();

	/**
	 * for the provided method and route, get the roles of the matching endpoint-template if any
	 * @param method
	 * @param route
	 */
	public Optional<List<String>> getRolesForMethodAndRoute(String method, String route);
}

/*
 * Builds an in-memory permission model from two classpath property files and answers which roles
 * may use a given HTTP method and REST path. The constructor fills a list of RolePermissionData,
 * an exact (method, endpoint) table from the first file, and a map of roles per SYMbol procedure
 * from the second. getRolesForMethodAndRoute compiles the list into regexes on first use. The
 * static helpers reach the shared instance through RolePermissionsFactory and compare the required
 * roles with the session's roles.
 */
package com.ni.eseries.aa.restapi;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.HashBasedTable;
import com.ni.eseries.aa.restapi.beans.RolePermissionData;

import devmgr.api.model.ldap.Role;
import devmgr.api.runtime.ApiDefinition;
import devmgr.api.symbol.SYMbolAPI;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class contains the role permission for a given HttpMethod and endpoint with
 * the authorized roles.
 */
public class RolePermissions implements UserRoles {

	public static final String ALL_ACCESS = "ALL_ACCESS";
	public static final String NO_XSRF_PROTECTION = "NO_XSRF_PROTECTION";

	private static final Logger LOG = LoggerFactory.getLogger(RolePermissions.class);
	private static final String SYMBOL_ENDPOINT = "storage-systems/{system-id}/symbol/";

	/**
	 * Holds every permission entry, including the generated SYMbol GET and POST entries, and is
	 * the source for the regex map.
	 */
	private ArrayList<RolePermissionData> rolePermissions;
	/**
	 * Exact lookup keyed by HTTP method and endpoint template; it holds only the entries from
	 * role-definitions.properties.
	 */
	private HashBasedTable<String, String, String[]> rolePermissionsTable;
	private Map<String, String[]> symbolRolePermissions;

	/**
	 * Built lazily from rolePermissions under the instance lock, and null until the first route
	 * lookup.
	 */
	private ArrayListMultimap<String, Pair> methodToRegex;


	public static class Pair {
		private final Pattern regex;
		private final RolePermissionData rolePermissionData;

		public Pair(Pattern regex, RolePermissionData rolePermissionData) {
			this.regex = regex;
			this.rolePermissionData = rolePermissionData;
		}
	}


	public RolePermissions() {
		try (InputStream roleInput = RolePermissions.class.getClassLoader().getResourceAsStream("role-definitions.properties");
				InputStream symbolInput = RolePermissions.class.getClassLoader().getResourceAsStream("symbol-role-definitions.properties")) {
			Properties properties;

			properties = new Properties();
			// An IOException from either load is only logged, and any field not yet assigned stays
			// null.
			properties.load(roleInput);

			this.rolePermissions = new ArrayList<>();

			for (String key: properties.stringPropertyNames()) {
				// Keys must have the form METHOD:endpoint and values are comma-separated roles.
				// For example, GET:storage-systems=admin,monitor gives method GET, endpoint
				// storage-systems and two roles. Roles are not trimmed.
				String[] keyParts = key.split(":");
				String[] roles = properties.getProperty(key).split(",");

				this.rolePermissions.add(new RolePermissionData(keyParts[0], keyParts[1], roles, true));
			}

			// The table is filled before the SYMbol entries are added below, so getAllowedRoles
			// cannot find SYMbol endpoints but getRolesForMethodAndRoute can.
			this.rolePermissionsTable = HashBasedTable.create();
			for (RolePermissionData rpd : this.rolePermissions) {
				this.rolePermissionsTable.put(rpd.getHttpMethod(), rpd.getEndpoint(), rpd.getRoles());
			}

			this.symbolRolePermissions = new HashMap<>();
			SYMbolAPI api = new SYMbolAPI();
			properties = new Properties();
			properties.load(symbolInput);

			for (String key: properties.stringPropertyNames()) {
				String[] roles = properties.getProperty(key).split(",");
				ApiDefinition.ProcTableEntry entry = api.getProcByName(key);
				// Every procedure gets a POST entry. A GET entry is added only when the SYMbol API
				// knows the procedure, it takes no argument and it needs no authentication.
				if (entry != null && entry.argType == null && !entry.requiresAuthentication) {
					rolePermissions.add(new RolePermissionData("GET", SYMBOL_ENDPOINT + key, roles, true));
				}
				rolePermissions.add(new RolePermissionData("POST", SYMBOL_ENDPOINT + key, roles, true));
				symbolRolePermissions.put(key, roles);
			}
		} catch (IOException ioe) {
			LOG.warn("IOException hit while gathering permissions data", ioe);
		}
	}


	/**
	 * When a user forwards a route we need to verify that the user is allowed to forward to the
	 * provided route.
	 *
	 * @param method Method of the incoming request to the forward proxy.
	 * @param route Route that the user is attempting to forward on.
	 * @return True if allowed, false if not allowed.
	 */
	public static boolean isUserAllowedToForwardPath(String user, List<String> userRoles, String method, String route) throws UnknownForwardRouteException {
		// The route is normalized first so that it has no leading slash; this matches the regex
		// prefix built in getRolesForMethodAndRoute.
		route = sanitizeResourcePath(route);

		// Get the RolePermissionsCache.
		UserRoles permissionsCache = RolePermissionsFactory.getRolePermissionsCache();

		Optional<List<String>> rolesOfMatchingRoute = permissionsCache.getRolesForMethodAndRoute(method, route);

		if (rolesOfMatchingRoute.isPresent()) {
			return checkSessionAuth(method, rolesOfMatchingRoute.get(), userRoles);
		}

		LOG.debug("Route provided to the forward proxy is not known, route is perhaps to a newer embedded image and user permissions unknown: {}", route);
		// A route that matches no template raises an exception instead of returning false, so the
		// caller can tell unknown routes apart from refused ones.
		throw new UnknownForwardRouteException("Route provided to the forward proxy is not known");
	}

	@Override
	public Optional<List<String>> getRolesForMethodAndRoute(String method, String route) {
		// first let's build up a map (for performance reasons) if we do not have one yet
		synchronized (this) {
			if (methodToRegex == null) {
				methodToRegex = ArrayListMultimap.create();
				Pattern braces = Pattern.compile("\\{[^}]*}");
				for (RolePermissionData rolePermissionData : rolePermissions) {
					String httpMethod = rolePermissionData.getHttpMethod();
					String endpoint = rolePermissionData.getEndpoint();
					// replace {stuff-like-this} with special regex (anything-but-forward-slash)
					Matcher matcher = braces.matcher(endpoint);
					String pathAsRegexStr = "devmgr/(v\\d+|utils|internal)/" + matcher.replaceAll("[^/]*");
					Pair pair = new Pair(Pattern.compile(pathAsRegexStr), rolePermissionData);
					methodToRegex.put(httpMethod, pair);
				}
			}
		}
		// Once the map exists, reads happen outside the lock. The first template in list order
		// that matches the whole route wins.
		if (!methodToRegex.containsKey(method)) {
			LOG.info("No matching method={} in the method-to-permissions map", method);
			return Optional.empty();
		}
		for (Pair pair : methodToRegex.get(method)) {
			if (pair.regex.matcher(route).matches()) {
				LOG.debug("Found that method={} route={} has a matching template={}", method, route, pair.rolePermissionData.getEndpoint());
				return Optional.of(Arrays.asList(pair.rolePermissionData.getRoles()));
			}
		}
		LOG.info("No template match for method={} route={}", method, route);
		return Optional.empty();
	}


	/**
	 * For example, /devmgr//v2/{id: [0-9]+}/ becomes devmgr/v2/{id}: placeholder patterns are
	 * reduced to their names, repeated slashes are collapsed, and slashes at either end are
	 * removed.
	 */
	public static String sanitizeResourcePath(String resourcePath) {
		// reduce all {name...} formatted patterns to {name}
		resourcePath = resourcePath.replaceAll("\\{\\s*([\\w-]+)[^/]*\\}", "{$1}");

		// expunge multiple adjacent / characters into one.
		resourcePath = resourcePath.replaceAll("/{2,}", "/");

		// remove a leading / character if one exists.
		resourcePath = StringUtils.removeStart(resourcePath, "/");

		// remove a trailing / character if one exists.
		resourcePath = StringUtils.removeEnd(resourcePath, "/");

		return resourcePath;
	}


	public static boolean hasUserRole(HttpServletRequest request, Role role) {
		return hasUserRole(request, Collections.singletonList(role));
	}

	public static boolean hasUserRole(HttpServletRequest request, List<Role> roles) {
		// getSession(false) never creates a session. With no session, or with a role attribute
		// that is not a List, the user has no roles.
		HttpSession session = request.getSession(false);

		if (session != null) {
			Object roleObject = session.getAttribute("role");

			// security: need to confirm the type
			if (!(roleObject instanceof List)) {
				return false;
			}
			List<String> userRoles = (List<String>) roleObject;

			for (Role role : roles) {
				// Roles are compared by Role.toString against the stored strings, and one shared
				// role is enough.
				if (userRoles.contains(role.toString())) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * This function determines if the user is allowed to access the API route based on the roles for the route and the roles for the current session.
	 *
	 * @param method Method of the incoming request.
	 * @param allowedRoles List of roles which are allowed to access the requested route
	 * @param roles The roles for the current session.
	 * @return Boolean if the session is allowed access
	 */
	public static boolean checkSessionAuth(String method, List<String> allowedRoles, List<String> roles) {

		// Always allow access to OPTIONS methods
		if ("OPTIONS".equals(method)) {
			return true;
		}

		// ALL_ACCESS grants access to any caller, even one with no roles, while an empty allowed
		// list always denies.
		if (allowedRoles.size() > 0) {
			for (String allowedRole : allowedRoles) {
				// If ALL_ACCESS is specified also return true
				if (allowedRole.equals(RolePermissions.ALL_ACCESS) || roles.contains(allowedRole)) {
					return true;
				}
			}
		} else {
			LOG.warn("No valid roles found for request.");
		}

		return false;
	}

	/**
	 * The purpose of this method is to determine the user roles required based on the http method and the resource path being accessed.
	 * @param method The http method type
	 * @param resourcePath Resource path being accessed by the current user
	 * @return List of roles of the resourcePath
	 */
	public static List<String> getAllowedRoles(String method, String resourcePath) {

		UserRoles cache = RolePermissionsFactory.getRolePermissionsCache();
		HashBasedTable<String, String, String[]> permTable = cache.getRolePermissionsTable();

		if (!resourcePath.isEmpty()) {
			// HEAD is checked with GET permissions and PUT with POST, so the properties need no
			// separate entries for them. The lookup is exact, so resourcePath must already be in
			// template form.
			switch (method) {
				case "HEAD":
					method = "GET";
					break;
				case "PUT":
					method = "POST";
					break;
				default:
					break;
			}

			String[] allowedRoles = permTable.get(method, resourcePath);

			if (allowedRoles != null) {
				return Arrays.asList(allowedRoles);
			}
		}

		return Collections.emptyList();
	}


	@Override
	public ArrayList<RolePermissionData> getRolePermissions() {
		// Returns the internal list itself, so changes made by callers alter this instance's data.
		return rolePermissions;
	}

	@Override
	public HashBasedTable<String, String, String[]> getRolePermissionsTable() {
		return rolePermissionsTable;
	}

	@Override
	public String[] getSymbolRolePermissions(String procedureName) {
		String[] roles = symbolRolePermissions.get(procedureName);
		// An unknown procedure gets an empty array, which checkSessionAuth treats as no access.
		if (roles == null) {
			roles = new String[]{};
		}
		return roles;
	}

	/**
	 * Checked exception thrown by isUserAllowedToForwardPath when no template matches the route.
	 */
	public static class UnknownForwardRouteException extends Exception {

		public UnknownForwardRouteException() {
			super();
		}

		public UnknownForwardRouteException(String msg) {
			super(msg);
		}

		public UnknownForwardRouteException(String msg, Throwable e) {
			super(msg, e);
		}
	}
}

/*
 * After the swagger reader finishes scanning, this listener tags each operation with the roles
 * allowed to call it. It looks the roles up in the role-permissions table by HTTP method name and
 * path. beforeScan does nothing, so all the work happens in afterScan, which walks every path and
 * each operation on it. Paths lose one leading and one trailing slash before the lookup.
 */
package com.ni.eseries.aa.restapi.doc;

import com.google.common.collect.HashBasedTable;
import com.ni.eseries.aa.restapi.RolePermissionsFactory;
import com.ni.eseries.aa.restapi.UserRoles;

import io.swagger.jaxrs.Reader;
import io.swagger.jaxrs.config.ReaderListener;
import io.swagger.models.HttpMethod;
import io.swagger.models.Operation;
import io.swagger.models.Path;
import io.swagger.models.Swagger;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Once swaggerDoc has completed a reading/scan of the code annotations, this
 * writes RBAC role information based on the RolePermissionsCache. 
 *
 */
public class SwaggerRbacWriter implements ReaderListener {

    final Logger LOG = LoggerFactory.getLogger(SwaggerRbacWriter.class);

    @Override
    public void beforeScan(Reader reader, Swagger swagger) {
        // Do nothing - the work is done in afterScan
    }

    /**
     * Strips at most one leading and one trailing slash, e.g. "/storage-systems/{id}/" becomes
     * "storage-systems/{id}". "/" becomes empty, and null stays null.
     */
    private String normalizePath(String originalPath) {
        String temp = StringUtils.removeStart(originalPath, "/");
        temp = StringUtils.removeEnd(temp, "/");
        return temp;
    }

    @Override
    public void afterScan(Reader reader, Swagger swagger) {
        UserRoles roles = RolePermissionsFactory.getRolePermissionsCache();
        HashBasedTable<String, String, String[]> table = roles.getRolePermissionsTable();

        if (swagger.getPaths() != null) {
            for (Map.Entry<String, Path> pathEntry : swagger.getPaths().entrySet()) {
                String urlPath = pathEntry.getKey();
                String normalizedPath = normalizePath(urlPath);
                Path path = pathEntry.getValue();
                for (Map.Entry<HttpMethod, Operation> entry : path.getOperationMap().entrySet()) {
                    HttpMethod httpMethod = entry.getKey();
                    Operation operation = entry.getValue();
                    // The row key is the enum constant name such as "GET" and the column key is
                    // the normalized path. A pair missing from the table gives null, and that null
                    // is stored as the x-allowedRoles value.
                    String[] operationRoles = table.get(httpMethod.name(), normalizedPath);

                    // When the operation already has an extensions map, the roles are written into
                    // that map in place.
                    Map<String, Object> vendorExtensions = (operation.getVendorExtensions() != null)
                            ? operation.getVendorExtensions() : new HashMap<>();
                    vendorExtensions.put("x-allowedRoles", operationRoles);
                }
            }
        }
    }
}

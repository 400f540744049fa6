/*
 * Rewrites each operation's operationId after the scan into a hyphenated verb-and-rest form. For
 * every operation it first derives a default verb from the HTTP method. POST gives update, new,
 * start or upgrade, depending on the body schema name that getReference returns; DELETE gives
 * remove. A verb that getVerb finds inside the existing id is preferred, and the default is used
 * otherwise. Only afterScan does work, and paths with no operations still count toward the logged
 * total.
 */
package com.ni.eseries.aa.restapi.doc;

import io.swagger.jaxrs.Reader;
import io.swagger.jaxrs.config.ReaderListener;
import io.swagger.models.ArrayModel;
import io.swagger.models.HttpMethod;
import io.swagger.models.ModelImpl;
import io.swagger.models.Operation;
import io.swagger.models.Path;
import io.swagger.models.Swagger;
import io.swagger.models.parameters.BodyParameter;
import io.swagger.models.parameters.Parameter;
import io.swagger.models.properties.RefProperty;

import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SwaggerUpdateOperationID implements ReaderListener {

    private static final Logger LOG = LoggerFactory.getLogger(SwaggerUpdateOperationID.class);

    @Override
    public void beforeScan(Reader reader, Swagger swagger) {

    }

    @Override
    public void afterScan(Reader reader, Swagger swagger) {

        // this method handles updating the operationID field of an operation
        // to fall in line with other REST apis.

        Map<String, Path> paths = swagger.getPaths();
        if (paths == null || paths.isEmpty()) {
            return;
        }

        int pathsCount = 0;

        for (Map.Entry<String, Path> entry : paths.entrySet()) {
            Path pathObject = entry.getValue();
            for (Map.Entry<HttpMethod, Operation> opIterator : pathObject.getOperationMap().entrySet()) {
                HttpMethod opHttpMethod = opIterator.getKey();
                Operation oprId = opIterator.getValue();

                // This is the default verb for GET and for any method not handled below, such as
                // PUT.
                String httpMethodName = "get";
                switch (opHttpMethod.name()) {
                case "POST":
                    // CREATE | UPDATE | START | UPGRADE
                    httpMethodName = "update";
                    List<Parameter> params = oprId.getParameters();
                    // Every body parameter is inspected, so the last matching reference decides.
                    // The checks run Create, Start, Upgrade, so a name such as "VolumeCreateStart"
                    // yields "new".
                    for (Parameter p : params) {
                        if (p instanceof BodyParameter) {
                            BodyParameter bParam = (BodyParameter) p;
                            String reference = getReference(bParam);
                            if (reference != null) {
                                if (reference.contains("Create")) {
                                    httpMethodName = "new";
                                } else if (reference.contains("Start")) {
                                    httpMethodName = "start";
                                } else if (reference.contains("Upgrade")) {
                                    httpMethodName = "upgrade";
                                }
                            } else {
                                LOG.warn("Unable to find a reference for " + p.toString());
                            }
                        }
                    }
                    break;
                case "DELETE":
                    httpMethodName = "remove";
                    break;
                default:
                    // keep "get"
                    break;
                }

                String operationId = oprId.getOperationId();
                // An id containing a listed verb wins over the HTTP-derived verb, and any text
                // before the verb is dropped. For example, "quickstartJob" on a POST becomes
                // "start-Job", not "update-...".
                String verb = getVerb(operationId);
                if (verb != null) {
                    // The verb contains no regex characters, so split matches it literally. All
                    // the text after the first occurrence is kept, e.g. "createVolume" becomes
                    // "create-Volume". When nothing follows the verb, the id stays unchanged.
                    String[] names = operationId.split(verb, 2);
                    if (names.length > 1 && !names[1].isEmpty()) {
                        oprId.operationId(verb + "-" + names[1]);
                    }
                } else if (operationId.contains(httpMethodName)) {
                    String[] names = operationId.split(httpMethodName, 2);
                    if (names.length > 1 && !names[1].isEmpty()) {
                        oprId.operationId(httpMethodName + "-" + names[1]);
                    }
                } else {
                    // Otherwise the default verb is prefixed, e.g. "volumes" on DELETE becomes
                    // "remove-volumes".
                    oprId.operationId(httpMethodName + "-" + operationId);
                }
            }

            // This counts paths, not operations.
            pathsCount++;
        }

        LOG.info("Total paths processed by swaggerDoc - " + pathsCount);
    }

    /**
     * Returns the body schema's name. For an array it is the simple ref of the item type, for an
     * inline model it is the model type, and otherwise it is the schema reference. It is null for
     * an array whose items are not a reference.
     */
    @Nullable
    private String getReference(BodyParameter parameter) {
        if (parameter.getSchema() instanceof ArrayModel) {
            ArrayModel arrayModel = (ArrayModel) parameter.getSchema();
            return arrayModel.getItems() instanceof RefProperty ? ((RefProperty) arrayModel.getItems()).getSimpleRef() : null;
        } else if (parameter.getSchema() instanceof ModelImpl) {
            ModelImpl model = (ModelImpl) parameter.getSchema();
            return model.getType();
        } else {
            return parameter.getSchema().getReference();
        }
    }

    /**
     * Returns the first listed word contained in the name, matched case-sensitively. The order
     * matters: "resetCounter" matches "reset" before "set" is tried, giving "reset-Counter".
     */
    private String getVerb(String methodName) {
        String[] verbs = new String[] { "start", "create", "upgrade", "dispatch", "upgrade", "register", "validate",
                "reset", "set", "verify", "upload", "delete", "cancel", "check" };

        for (String word : verbs) {
            if (methodName.contains(word)) {
                return word;
            }
        }

        return null;
    }

}

/*
 * Acts as one link in Swagger's model converter chain. resolveProperty only passes the call on.
 * resolve first lets the rest of the chain build the model, then changes the type to "string" on
 * every Long property, Long array item and Long map value. Only a model's direct properties are
 * checked, and only the type is changed on each one.
 */
package com.ni.eseries.aa.restapi.doc;

import io.swagger.converter.ModelConverter;
import io.swagger.converter.ModelConverterContext;
import io.swagger.models.Model;
import io.swagger.models.properties.ArrayProperty;
import io.swagger.models.properties.LongProperty;
import io.swagger.models.properties.MapProperty;
import io.swagger.models.properties.Property;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.Iterator;
import java.util.Map;

/**
 * Changes json property types from "integer/int64" to "string" for all Long type properties
 * in model definitions, including Long array items and Long map values.
 */
public class SwaggerLongConverter implements ModelConverter {

    @Override
    public Property resolveProperty(Type type, ModelConverterContext ctx, Annotation[] annotations, Iterator<ModelConverter> chain) {

        // Passes the call on unchanged; this converter only alters whole models.
        if (chain.hasNext()) {
            return chain.next().resolveProperty(type, ctx, annotations, chain);
        }

        // At the end of the chain, null means no converter resolved the property.
        return null;
    }

    @Override
    public Model resolve(Type type, ModelConverterContext ctx, Iterator<ModelConverter> chain) {

        if (chain.hasNext()) {
            // Delegates first, because the properties to rewrite exist only once the next
            // converter has built the model.
            Model model = chain.next().resolve(type, ctx, chain);
            if (model != null) {
                Map<String, Property> properties = model.getProperties();
                // A model without a property map is returned unchanged.
                if (properties != null) {
                    for (Property property : properties.values()) {
                        if (property instanceof LongProperty) {
                            LongProperty castProperty = (LongProperty) property;
                            // Mutates the property in place, so the model returned below carries
                            // the change.
                            castProperty.setType("string");
                        } else if (property instanceof ArrayProperty) {
                            ArrayProperty castProperty = (ArrayProperty) property;
                            // Only direct items are checked; for a List<List<Long>> the item is an
                            // ArrayProperty, so its inner Long keeps its type.
                            if (castProperty.getItems() instanceof LongProperty) {
                                LongProperty longProperty = (LongProperty) castProperty.getItems();
                                longProperty.setType("string");
                            }
                        } else if (property instanceof MapProperty) {
                            MapProperty castProperty = (MapProperty) property;
                            // Only map values are checked; map keys are not represented here.
                            if (castProperty.getAdditionalProperties() instanceof LongProperty) {
                                LongProperty longProperty = (LongProperty) castProperty.getAdditionalProperties();
                                longProperty.setType("string");
                            }
                        }
                    }
                }
                return model;
            }
        }

        // Reached when no converter follows or the next one returned null.
        return null;
    }
}

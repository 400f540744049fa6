/*
 * Narrows the resource classes found by BeanConfig to those that pass a predicate. It then adds
 * the listener classes registered through addReadListener, which are not filtered. The no-argument
 * constructor's predicate accepts every class.
 */
package com.ni.eseries.aa.restapi.servants;

import com.google.common.collect.FluentIterable;
import com.google.common.collect.Sets;

import io.swagger.jaxrs.config.BeanConfig;
import io.swagger.jaxrs.config.ReaderListener;

import java.util.Set;
import java.util.function.Predicate;

public class SwaggerScanner extends BeanConfig {
    private Predicate<Class<?>> classFilter;

    public SwaggerScanner(Predicate<Class<?>> classFilter) {
        this.classFilter = classFilter;
    }

    private Set<Class<?>> additionalClasses = Sets.newHashSet();

    public void addReadListener(Class<? extends ReaderListener> listenerCls) {
        additionalClasses.add(listenerCls);
    }

    public SwaggerScanner() {
        classFilter = aClass -> true;
    }

    @Override
    public Set<Class<?>> classes() {
        final Set<Class<?>> classes = super.classes();
        // The result is a set, so a listener class that also passed the filter appears only once.
        return FluentIterable.from(classes)
                .filter(classFilter::test)
                .append(additionalClasses)
                .toSet();
    }
}

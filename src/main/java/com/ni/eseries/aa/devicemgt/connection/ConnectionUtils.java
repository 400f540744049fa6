/*
 * Reads a SYMbol return code from result objects of many types and classifies it. findReturnCode
 * checks a fixed list of known result classes first; for any other class it asks METHOD_CACHE,
 * which remembers per class the first public no-argument method returning ReturnCode, or that
 * there is none. isReturnCodeOK then decides whether a code counts as success.
 */
package com.ni.eseries.aa.devicemgt.connection;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;

import devmgr.api.symbol.RemoteCommunicationCheckSampleList;
import devmgr.api.symbol.ReturnCode;
import devmgr.api.symbol.ReturnCodeWithOpaqueData;
import devmgr.api.symbol.ReturnCodeWithRef;
import devmgr.api.symbol.ReturnCodeWithRefList;
import devmgr.api.symbol.RuntimeDiagResults;

import java.lang.reflect.Method;
import java.util.Optional;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nullable;

public class ConnectionUtils {

    /**
     * Symbol sometimes return the return code indirectly. This method cheats
     * and tries to find the return code of the given object.
     *
     * @param results Symbol object with a return code (hopefully)
     * @return return code found
     */
    @Nullable
    public static ReturnCode findReturnCode(Object results) {
        // Stays null when no return code can be found or the reflective call fails.
        ReturnCode ret = null;

        if (results instanceof ReturnCode) {
            ret = (ReturnCode) results;
        } else if (results instanceof ReturnCodeWithRef) {
            ret = ((ReturnCodeWithRef) results).getReturnCode();
        } else if (results instanceof ReturnCodeWithOpaqueData) {
            ret = ((ReturnCodeWithOpaqueData) results).getReturnCode();
        } else if (results instanceof ReturnCodeWithRefList) {
            ret = ((ReturnCodeWithRefList) results).getReturnCode();
        } else if (results instanceof RemoteCommunicationCheckSampleList) {
            RemoteCommunicationCheckSampleList sampleList = (RemoteCommunicationCheckSampleList) results;
            ret = sampleList.getReturnCode();
        } else if (results instanceof RuntimeDiagResults) {
            RuntimeDiagResults diagResults = (RuntimeDiagResults) results;
            ret = diagResults.getReturnCode();
        } else {
            // Try the method cache real quick
            Class<?> cls = results.getClass();

            // A null argument reaches this branch and getClass throws NullPointerException.
            // Classes without a matching method cache Optional.empty, so they are not rescanned on
            // later calls.
            Optional<Method> optionalMethod = METHOD_CACHE.getUnchecked(cls);
            if (optionalMethod.isPresent()) {
                Method method = optionalMethod.get();

                try {
                    // The cached method returns ReturnCode, so the cast holds; any exception from
                    // the invocation is swallowed and null is returned.
                    ret = (ReturnCode) method.invoke(results);
                } catch (Throwable t) {
                    // squelch
                }
            }
        }

        return ret;
    }

    public static boolean isReturnCodeOK(ReturnCode code) {
        // Four codes count as success; any other code, including null, gives false.
        boolean ret = code == ReturnCode.ok || code == ReturnCode.background || code == ReturnCode.imageTransferred
                || code == ReturnCode.backgroundAutocfg;

        return ret;
    }
    /**
     * Holds at most 200 classes and evicts entries unused for 6 hours. If a class has several
     * matching methods, the one chosen depends on the unspecified order of getMethods.
     */
    private static final LoadingCache<Class<?>, Optional<Method>> METHOD_CACHE = CacheBuilder.newBuilder().maximumSize(200).expireAfterAccess(6, TimeUnit.HOURS).build(new CacheLoader<Class<?>, Optional<Method>>() {
        @Override
        public Optional<Method> load(Class<?> clazz) throws Exception {
            for (Method m : clazz.getMethods()) {
                if (ReturnCode.class.equals(m.getReturnType()) && m.getParameterTypes().length == 0) {
                    return Optional.of(m);
                }
            }
            return Optional.empty();
        }
    });
}

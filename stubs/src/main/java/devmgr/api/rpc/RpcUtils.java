// Stand-in for the vendor library's devmgr.api.rpc.RpcUtils: only the members this project calls.
package devmgr.api.rpc;

import devmgr.api.runtime.ApiDefinition;
import devmgr.api.runtime.StructSpec;
import devmgr.api.runtime.TypeSpec;
import devmgr.api.symbol.ReturnCode;

import java.lang.reflect.Field;

public class RpcUtils {
    private RpcUtils() {
    }

    /**
     * The result a procedure gives when it fails with code: the code itself for procedures returning
     * a ReturnCode, otherwise a new result object whose ReturnCode field holds code.
     */
    public static Object makeReturnCode(ReturnCode code, ApiDefinition.ProcTableEntry proc) {
        if (proc == null || proc.resultType.typeCode != TypeSpec.TypeCode.STRUCT) {
            return code;
        }
        Class<?> cls = ((StructSpec) proc.resultType).cls;
        try {
            Object result = cls.getDeclaredConstructor().newInstance();
            for (Class<?> c = cls; c != Object.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    if (f.getType() == ReturnCode.class) {
                        f.setAccessible(true);
                        f.set(result, code);
                        return result;
                    }
                }
            }
        } catch (ReflectiveOperationException e) {
            // no usable result object, fall back to the bare code
        }
        return code;
    }
}

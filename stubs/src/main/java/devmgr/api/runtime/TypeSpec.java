// Stand-in for the vendor library's devmgr.api.runtime.TypeSpec: only the members this project calls.
package devmgr.api.runtime;

/**
 * Describes the type of a procedure argument or result.
 */
public class TypeSpec {
    public enum TypeCode { INT, LONG, STRING, ENUM, STRUCT, UNION, SUBCLASS }

    public final TypeCode typeCode;

    public TypeSpec(TypeCode typeCode) {
        this.typeCode = typeCode;
    }

    /** The spec for a Java type: basic values by their code, enums as ENUM, any other class as STRUCT. */
    public static TypeSpec of(Class<?> cls) {
        if (cls == String.class) {
            return new TypeSpec(TypeCode.STRING);
        } else if (cls == int.class || cls == Integer.class) {
            return new TypeSpec(TypeCode.INT);
        } else if (cls == long.class || cls == Long.class) {
            return new TypeSpec(TypeCode.LONG);
        } else if (cls.isEnum()) {
            return new EnumSpec(cls);
        }
        return new StructSpec(cls);
    }

    /** The Java class values of this type have, used to check decoded values. */
    public Class<?> javaType() {
        switch (typeCode) {
            case INT:
                return Integer.class;
            case LONG:
                return Long.class;
            case STRING:
                return String.class;
            default:
                return Object.class;
        }
    }
}

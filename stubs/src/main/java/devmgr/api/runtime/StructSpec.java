// Stand-in for the vendor library's devmgr.api.runtime.StructSpec: only the members this project calls.
package devmgr.api.runtime;

/**
 * A struct type: either a class, or (with cls null) an anonymous struct listed by its fields.
 */
public class StructSpec extends TypeSpec {
    public final Class<?> cls;
    public final Field[] fields;

    public StructSpec(Class<?> cls, Field... fields) {
        super(TypeCode.STRUCT);
        this.cls = cls;
        this.fields = fields;
    }

    @Override
    public Class<?> javaType() {
        return cls == null ? Object.class : cls;
    }

    public static class Field {
        public final String name;
        public final TypeSpec typeSpec;

        public Field(String name, TypeSpec typeSpec) {
            this.name = name;
            this.typeSpec = typeSpec;
        }
    }
}

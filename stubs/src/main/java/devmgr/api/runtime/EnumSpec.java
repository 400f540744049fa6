// Stand-in for the vendor library's devmgr.api.runtime.EnumSpec: only the members this project calls.
package devmgr.api.runtime;

public class EnumSpec extends TypeSpec {
    public final Class<?> cls;

    public EnumSpec(Class<?> cls) {
        super(TypeCode.ENUM);
        this.cls = cls;
    }

    @Override
    public Class<?> javaType() {
        return cls;
    }
}

// Stand-in for the vendor library's devmgr.api.runtime.UnionSpec: only the members this project calls.
package devmgr.api.runtime;

public class UnionSpec extends TypeSpec {
    public final Class<?> cls;

    public UnionSpec(Class<?> cls) {
        super(TypeCode.UNION);
        this.cls = cls;
    }

    @Override
    public Class<?> javaType() {
        return cls == null ? Object.class : cls;
    }
}

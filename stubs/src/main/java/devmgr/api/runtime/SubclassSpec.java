// Stand-in for the vendor library's devmgr.api.runtime.SubclassSpec: only the members this project calls.
package devmgr.api.runtime;

public class SubclassSpec extends TypeSpec {
    public final Class<?> cls;

    public SubclassSpec(Class<?> cls) {
        super(TypeCode.SUBCLASS);
        this.cls = cls;
    }

    @Override
    public Class<?> javaType() {
        return cls == null ? Object.class : cls;
    }
}

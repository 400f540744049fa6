// Stand-in for the vendor library's devmgr.api.symbol.ObjectReference: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class ObjectReference implements Serializable {
    private ObjectReferenceType refType;
    private String symbolRef;
    private String controllerRef;
    private ObjectReference.TypedReference typedReference;

    public ObjectReferenceType getRefType() {
        return refType;
    }

    public void setRefType(ObjectReferenceType refType) {
        this.refType = refType;
    }

    public String getSymbolRef() {
        return symbolRef;
    }

    public void setSymbolRef(String symbolRef) {
        this.symbolRef = symbolRef;
    }

    public String getControllerRef() {
        return controllerRef;
    }

    public void setControllerRef(String controllerRef) {
        this.controllerRef = controllerRef;
    }

    public ObjectReference.TypedReference getTypedReference() {
        return typedReference;
    }

    public void setTypedReference(ObjectReference.TypedReference typedReference) {
        this.typedReference = typedReference;
    }

    public static class TypedReference implements Serializable {
        private ComponentType componentType;
        private String symbolRef;

        public ComponentType getComponentType() {
            return componentType;
        }

        public void setComponentType(ComponentType componentType) {
            this.componentType = componentType;
        }

        public String getSymbolRef() {
            return symbolRef;
        }

        public void setSymbolRef(String symbolRef) {
            this.symbolRef = symbolRef;
        }
    }
}

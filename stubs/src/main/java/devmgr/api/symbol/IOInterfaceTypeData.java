// Stand-in for the vendor library's devmgr.api.symbol.IOInterfaceTypeData: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

public class IOInterfaceTypeData implements Serializable {
    private static final long serialVersionUID = 1L;
    private IOInterfaceType interfaceType;
    private FibreInterface fibre;
    private IbInterface ib;
    private IscsiInterface iscsi;
    private SasInterface sas;
    private IOInterfaceTypeData.SataInterface sata;
    private EthernetIoInterface ethernet;

    public IOInterfaceType getInterfaceType() {
        return interfaceType;
    }

    public void setInterfaceType(IOInterfaceType interfaceType) {
        this.interfaceType = interfaceType;
    }

    public FibreInterface getFibre() {
        return fibre;
    }

    public void setFibre(FibreInterface fibre) {
        this.fibre = fibre;
    }

    public IbInterface getIb() {
        return ib;
    }

    public void setIb(IbInterface ib) {
        this.ib = ib;
    }

    public IscsiInterface getIscsi() {
        return iscsi;
    }

    public void setIscsi(IscsiInterface iscsi) {
        this.iscsi = iscsi;
    }

    public SasInterface getSas() {
        return sas;
    }

    public void setSas(SasInterface sas) {
        this.sas = sas;
    }

    public IOInterfaceTypeData.SataInterface getSata() {
        return sata;
    }

    public void setSata(IOInterfaceTypeData.SataInterface sata) {
        this.sata = sata;
    }

    public EthernetIoInterface getEthernet() {
        return ethernet;
    }

    public void setEthernet(EthernetIoInterface ethernet) {
        this.ethernet = ethernet;
    }

    public static class SataInterface implements Serializable {
        private static final long serialVersionUID = 1L;
        private String interfaceRef;

        public String getInterfaceRef() {
            return interfaceRef;
        }

        public void setInterfaceRef(String interfaceRef) {
            this.interfaceRef = interfaceRef;
        }
    }
}

// Stand-in for the vendor library's devmgr.api.symbol.SystemAttributeDefaults: only the members this project calls.
package devmgr.api.symbol;

import java.io.Serializable;

/**
 * Groups seven per-feature default objects; every getter returns null until its setter is called,
 * since no field is initialized.
 */
public class SystemAttributeDefaults implements Serializable {
    private SystemDiskPoolDefaults diskPoolDefaultAttributes;
    private SystemArvmDefaults arvmDefaultAttributes;
    private SystemConcatDefaults concatDefaultAttributes;
    private SystemPitGroupsDefaults pitGroupsDefaultAttributes;
    private ThinVolDefaultAttributes thinVolDefaultAttributes;
    private TunnelingDefaultAttributes tunnelingDefaultAttributes;
    private CumulativeStatisticsDefaultAttributes statisticsDefaultAttributes;

    public SystemDiskPoolDefaults getDiskPoolDefaultAttributes() {
        return diskPoolDefaultAttributes;
    }

    public void setDiskPoolDefaultAttributes(SystemDiskPoolDefaults diskPoolDefaultAttributes) {
        this.diskPoolDefaultAttributes = diskPoolDefaultAttributes;
    }

    public SystemArvmDefaults getArvmDefaultAttributes() {
        return arvmDefaultAttributes;
    }

    public void setArvmDefaultAttributes(SystemArvmDefaults arvmDefaultAttributes) {
        this.arvmDefaultAttributes = arvmDefaultAttributes;
    }

    public SystemConcatDefaults getConcatDefaultAttributes() {
        return concatDefaultAttributes;
    }

    public void setConcatDefaultAttributes(SystemConcatDefaults concatDefaultAttributes) {
        this.concatDefaultAttributes = concatDefaultAttributes;
    }

    public SystemPitGroupsDefaults getPitGroupsDefaultAttributes() {
        return pitGroupsDefaultAttributes;
    }

    public void setPitGroupsDefaultAttributes(SystemPitGroupsDefaults pitGroupsDefaultAttributes) {
        this.pitGroupsDefaultAttributes = pitGroupsDefaultAttributes;
    }

    public ThinVolDefaultAttributes getThinVolDefaultAttributes() {
        return thinVolDefaultAttributes;
    }

    public void setThinVolDefaultAttributes(ThinVolDefaultAttributes thinVolDefaultAttributes) {
        this.thinVolDefaultAttributes = thinVolDefaultAttributes;
    }

    public TunnelingDefaultAttributes getTunnelingDefaultAttributes() {
        return tunnelingDefaultAttributes;
    }

    public void setTunnelingDefaultAttributes(TunnelingDefaultAttributes tunnelingDefaultAttributes) {
        this.tunnelingDefaultAttributes = tunnelingDefaultAttributes;
    }

    public CumulativeStatisticsDefaultAttributes getStatisticsDefaultAttributes() {
        return statisticsDefaultAttributes;
    }

    public void setStatisticsDefaultAttributes(CumulativeStatisticsDefaultAttributes statisticsDefaultAttributes) {
        this.statisticsDefaultAttributes = statisticsDefaultAttributes;
    }
}

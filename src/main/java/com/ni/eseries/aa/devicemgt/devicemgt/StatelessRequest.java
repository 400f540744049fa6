package com.ni.eseries.aa.devicemgt.devicemgt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Represents Statless Request Object. */
public class StatelessRequest {

    /** Comma separated list of paths to manage */
    private String paths;
    /** Password for the hwlMD program for the specified array */
    private String sapwd = "";
    /** Wwn for the array to manage */
    private String arraywwn;
    /** String user can mention to specify the kind of client request is coming from. */
    private String clientid;
    /** Timeout for the request */
    private String timeout = "120";

    /**
     * Fields not set later keep their defaults: sapwd "" and timeout "120".
     */
    public StatelessRequest() {}

    /**
     * All five values are taken as given, so a null here replaces the sapwd and timeout defaults.
     */
    public StatelessRequest(String clientid, String arraywwn, String paths, String sapwd, String timeout) {
        this.clientid = clientid;
        this.arraywwn = arraywwn;
        this.paths = paths;
        this.sapwd = sapwd;
        this.timeout = timeout;
    }

    /**
     * Returns Comma separated list of paths to manage
     *
     * @return Comma separated list of paths to manage
     */
    public String getPaths() {
        return paths;
    }

    /**
     * Sets Comma separated list of paths to manage
     *
     * @param paths Comma separated list of paths to manage
     */
    public void setPaths(String paths) {
        this.paths = paths;
    }

    /**
     * Return Password for the hwlMD program for the specified array
     *
     * @return passward Password for the hwlMD program for the specified array
     */
    public String getSapwd() {
        return sapwd;
    }

    /**
     * Sets Password for the hwlMD program for the specified array.
     *
     * @param sapwd Password for the hwlMD program for the specified array
     */
    public void setSapwd(String sapwd) {
        this.sapwd = sapwd;
    }

    /**
     * Returns Wwn for the array to manage.
     *
     * @return arraywwn Wwn for the array to manage
     */
    public String getArraywwn() {
        return arraywwn;
    }

    /**
     * Sets Wwn for the array to manage
     *
     * @param arraywwn Wwn for the array to manage
     */
    public void setArraywwn(String arraywwn) {
        this.arraywwn = arraywwn;
    }

    /**
     * Returns String user can mention to specify the kind of client request is coming from.
     *
     * @return clientid
     */
    public String getClientid() {
        return clientid;
    }

    /**
     * Sets String user can mention to specify the kind of client request is coming from.
     *
     * @param clientid User specific string
     */
    public void setClientid(String clientid) {
        this.clientid = clientid;
    }

    /**
     * Get the timeout for the request.
     * */
    public String getTimeout() {
        return timeout;
    }

    /**
     * Sets the timeout for the request.
     * */
    public void setTimeout(String timeout) {
        this.timeout = timeout;
    }

    public List<String> getSortedPaths() {
        List<String> ret = new ArrayList<>();

        // A null or empty paths value gives an empty, modifiable list.
        if (paths != null && !paths.isEmpty()) {
            // Splits on commas with no trimming, so "b, a" keeps the leading space. Empty middle
            // entries stay as "", and trailing empty entries are dropped.
            String[] pathStrings = paths.split(",");
            // This list is fixed-size and backed by the array; sorting works, but add or remove
            // throws UnsupportedOperationException.
            ret = Arrays.asList(pathStrings);
        }

        // Natural String order, which is case-sensitive, so uppercase sorts before lowercase.
        Collections.sort(ret);
        return ret;
    }
}

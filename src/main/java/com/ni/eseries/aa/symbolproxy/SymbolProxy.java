package com.ni.eseries.aa.symbolproxy;

import devmgr.api.runtime.XdrMessage;

import javax.annotation.Nullable;

/**
 * Facade to talk the SYMbol APIs
 */
public interface SymbolProxy {

    /**
     * Sends a symbol command to the controllers.
     * 
     * @param cmd SYMbol command with parameters
     * @param reqInfo request information
     * @return response to the call
     * @throws Exception on error
     */
    XdrMessage performSymbolCall(XdrMessage cmd, RequestInfo reqInfo) throws Exception;

    /**
     * Returns if the connection forwarding is currently enabled
     * 
     * @return boolean
     */
    boolean isTunnelEnabled();

    /**
     * Enables/disables tunneling for this connection.
     * 
     * @param enabled boolean
     */
    void setTunnelEnabled(boolean enabled);

    // Information gathered about the peer.
    abstract class RequestInfo {
        private String userid;
        private String location;
        /**
         * Boxed so that null means never set; both getters return null until their setter is
         * called.
         */
        private Integer procedureNumber;
        private Boolean active;

        public RequestInfo(String userid, String location) {
            this.userid = userid;
            this.location = location;
        }

        /**
         * May be null, in which case toString() prints "null@location".
         */
        public @Nullable String getUserid() {
            return userid;
        }

        public String getLocation() {
            return location;
        }

        public void setProcedureNumber(int procedureNumber) {
            this.procedureNumber = procedureNumber;
        }

        public @Nullable Integer getProcedureNumber() {
            return procedureNumber;
        }

        public void setActive(boolean active) {
            this.active = active;
        }

        public @Nullable Boolean getActive() {
            return active;
        }

        /**
         * The role check is left to each subclass.
         */
        public abstract boolean isUserInRole(String role);

        @Override
        public String toString() {
            return userid + "@" + location;
        }

    }

    /**
     * Unchecked, so callers of performSymbolCall need no throws clause for it. The constructor is
     * package-private, so only this package creates it.
     */
    class AuthorizationException extends RuntimeException {
        AuthorizationException(int procedureNumber) {
            super("Authorization required for SYMbol procedure " + procedureNumber);
        }
    }

    class PermissionException extends RuntimeException {
        PermissionException(int procedureNumber) {
            super("Insufficient permissions for SYMbol procedure " + procedureNumber);
        }
    }

    /**
     * The message carries the procedure number that was refused.
     */
    class UnsupportedProcedureException extends RuntimeException {
        UnsupportedProcedureException(int procedureNumber) {
            super("Unsupported SYMbol procedure " + procedureNumber);
        }
    }

    class CommunicationException extends RuntimeException {
        CommunicationException(String msg) {
            super(msg);
        }
    }

}

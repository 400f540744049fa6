// Stand-in for the vendor library's devmgr.api.runtime.DecodeException: only the members this project calls.
package devmgr.api.runtime;

public class DecodeException extends Exception {
    public DecodeException(String message, Throwable cause) {
        super(message, cause);
    }
}

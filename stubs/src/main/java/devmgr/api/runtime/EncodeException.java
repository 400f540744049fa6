// Stand-in for the vendor library's devmgr.api.runtime.EncodeException: only the members this project calls.
package devmgr.api.runtime;

public class EncodeException extends Exception {
    public EncodeException(String message, Throwable cause) {
        super(message, cause);
    }
}

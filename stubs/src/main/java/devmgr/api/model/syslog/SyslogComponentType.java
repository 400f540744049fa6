// Stand-in for the vendor library's devmgr.api.model.syslog.SyslogComponentType: only the members this project calls.
package devmgr.api.model.syslog;

public enum SyslogComponentType {
    auditLog
}

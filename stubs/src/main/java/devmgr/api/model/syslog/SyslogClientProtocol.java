// Stand-in for the vendor library's devmgr.api.model.syslog.SyslogClientProtocol: only the members this project calls.
package devmgr.api.model.syslog;

public enum SyslogClientProtocol {
    udp,
    tcp,
    tls
}

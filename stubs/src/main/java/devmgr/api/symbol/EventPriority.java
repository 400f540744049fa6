// Stand-in for the vendor library's devmgr.api.symbol.EventPriority: only the members this project calls.
package devmgr.api.symbol;

public enum EventPriority {
    priorityCritical, priorityDebug, priorityInformational, priorityWarning
}

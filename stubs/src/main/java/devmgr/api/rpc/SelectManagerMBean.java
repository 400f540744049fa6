// Stand-in for the vendor library's devmgr.api.rpc.SelectManagerMBean: the management view of a SelectManager.
package devmgr.api.rpc;

public interface SelectManagerMBean {
    int getNumberOfChannels();
}

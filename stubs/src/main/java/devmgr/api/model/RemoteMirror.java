// Stand-in for the vendor library's devmgr.api.model.RemoteMirror: only the members this project calls.
package devmgr.api.model;

/** A mirror object that names the remote array it pairs with. */
public interface RemoteMirror {
    String getRemoteTargetWwn();

    void setRemoteTargetWwn(String remoteTargetWwn);

    void setRemoteTargetId(String remoteTargetId);

    void setRemoteTargetName(String remoteTargetName);
}

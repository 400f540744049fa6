// Stand-in for the vendor library's devmgr.api.model.ConcatRepositoryVolume: only the members this project calls.
package devmgr.api.model;

import devmgr.api.symbol.ConcatVolume;

import java.util.List;

/** A concatenated repository volume with its member volumes and the object it serves. */
public class ConcatRepositoryVolume extends ConcatVolume {
    private List<String> memberRefs;
    private String baseObjectId;
    private ObjectType baseObjectType;

    public List<String> getMemberRefs() {
        return memberRefs;
    }

    public void setMemberRefs(List<String> memberRefs) {
        this.memberRefs = memberRefs;
    }

    public String getBaseObjectId() {
        return baseObjectId;
    }

    public void setBaseObjectId(String baseObjectId) {
        this.baseObjectId = baseObjectId;
    }

    public ObjectType getBaseObjectType() {
        return baseObjectType;
    }

    public void setBaseObjectType(ObjectType baseObjectType) {
        this.baseObjectType = baseObjectType;
    }
}

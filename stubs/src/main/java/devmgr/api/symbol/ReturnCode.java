// Stand-in for the vendor library's devmgr.api.symbol.ReturnCode: only the members this project calls.
package devmgr.api.symbol;

public enum ReturnCode {
    __UNDEFINED(-1),
    ok(1),
    illegalParam(2),
    error(3),
    internalError(4),
    invalidRequest(5),
    uninitialized(6),
    background(7),
    backgroundAutocfg(8),
    downloadInProgress(9),
    imageTransferred(10),
    copyActive(11),
    copyInactive(12),
    diskPoolNotEmpty(13),
    flashcacheNotEnabled(14),
    invalidPasswordLength(15),
    invalidRepositoryCapacity(16),
    keyValueTagInUse(17),
    volumeInitializing(18),
    adminPasswordNotSet(19),
    authFailParam(20),
    authFailContLockout(21),
    authFailPassword(30),
    arvmRoleChangeInProgress(31),
    remoteInvalidCfgGen(32),
    rvmCommStatNotReady(33),
    rvmCommunicationError(34),
    tryAlternate(35),
    alternateRequiredForOperation(36),
    invalidKeyValueTagObjectReference(37),
    keyValueTagInvalidRef(38),
    arvmConnectivityTestAlreadyInProgress(39),
    arvmConnectivityTestAmgMemberMismatch(40),
    arvmConnectivityTestLoginFailure(41),
    arvmConnectivityTestMissingRemoteAmg(42),
    arvmConnectivityTestNameServiceError(43),
    arvmConnectivityTestNetworkError(44),
    arvmConnectivityTestRemoteTimeout(45),
    arvmConnectivityTestTimeoutExceeded(46),
    arvmConnectivityTestTurError(47);

    public final int value;

    ReturnCode(int value) {
        this.value = value;
    }
}

package com.ni.eseries.aa.devicemgt.model.exceptions;

/**
 * Flat list of error types passed to SanModelException and UserVisibleException, for example
 * controllerInaccessible and databaseConnectionTimeout. Renaming a constant changes what name()
 * returns wherever it is read.
 */
public enum ExceptionTypes {


    connectionPoolClosed,
    deviceConnectionLimitExceeded,

    /**
     * Separate from genericConnectionFailed; refer to it by this exact spelling.
     */
    connectionfailed,
    genericConnectionFailed,
    connectionInfoMissing,
    unknownHost,
    unableToRefreshGraph,
    missingNonOptionalFields,
    remoteStorageDeviceNotFound,
    objectNotFound,
    iscsiUnavailable,
    retriesExceeded,
    operationNotSupportedInSAM,
    duplicationObject,
    duplicateId,


    // Start LDAP
           duplicateLdapDomainId,
           duplicateLdapDomainName,
           ldapAuthenticationError,
           ldapInvalidSearchControls,
    // End LDAP

    errorReadingData,
    errorSavingData,

    /**
     *  Unable to establish a repository for the remote storage device.
     */
    cannotCreateNewRepository,

    /**
     *  Unable to determine a volume candidate for the given parameter list.
     */
    noVolumeCandidatesFound,

    /**
     *  Unable to get the progress of the volume creation.
     */
    errorGettingVolumeProgress,

    /**
     *  Device is offline.
     */
    deviceOffline,

    /**
     *  Application reached an unexpected error.
     */
    unexpectedError,

    /**
     *  Symbol call not found
     */
    symbolCallNotFound,

    /**
     *  Device removed in the middle of a transaction.
     */
    deviceRemoved,

    /**
     * id of an Object created at RDBS (Remote Device Backend Service) not found in SymboAPI device cache
     */
    createdObjectNotFound,

    /**
     * id of an Object updated at RDBS (Remote Device Backend Service) not found in SymboAPI device cache
     */
    updatedObjectNotFound,

    /**
     * symbol service failed with no called method found
     */
    serviceNotFound,

    /**
     * Initialization failed.
     */
    initializationError,

    /**
     * Unable to find test service.
     */
    testServiceNotFound,

    /**
     * The PIT is not the oldest in its group.
     */
    notOldestPit,

    /**
     * Cannot determine the volume group's free space.
     */
    vgFreeSpaceNotFound,

    /**
     * Cannot create Volume since there are spare drives.
     */
    vgSparedDrive,

    /**
     * VolumeCopy feature specified but not enabled/supported.
     */
    volumeCopyFeatureNotEnabled,

    /**
     * Max volume copy operation limit reached for the given volume.
     */
    volumeCopyLimitExceeded,

    /**
     * invalid parameters passed which storage array/symbol do not accept
     */
    invalidParameter,

    /**
     * Exception indicating a discovery job is already running
     */
    discoveryAlreadyRunning,

    /**
     * Event system error
     */
    eventSystemError,


    /**
     * Symbol not yet implemented
     */
    objectCreationNotSupported,

    /**
     * Statistics service is disabled
     */
    statisticsServiceDisabled,

    insufficientStatisticsData,

    /**
     * Returned when a call isn't supported by a remote storage device, see {@link StorageModels}
     */
    callNotSupportedOnStorageDevice,


    /**
     * Make the use of the {@link StorageModels} annotation more useful this exception type will be returned when a method
     * is supposed to be supported but hasn't been implemented for a particular controller.
     */
    operationNotSupportedOnObjectType,

    invalidReference,

    wwnMismatch,

    notSecurityCapable,

    driveIsNotHotSpare,

    reservedFolder,

    /**
     * Subcode encountered when values are passed that are not compatible with each other (ex enclosure specified
     * when disk pool is specified)
     */
    incorrectParameter,

    /**
     * Subcode when the firmware directory could not be accessed
     */
    errorLoadingFirmwareDirectory,

    /**
     * Subcode returned by the CFW upload file REST call when the operation times out. Retry shoudl be possible but
     * must be performed against the same controller and the stream should be retried as opposed to resuming from the
     * last known upload point
     */
    timeout,

    /**
     * The SA is currently performing some exclusive operation which would prevent the current call from succeeding.
     * For example, currently running topology discovery will preclude the initiation of firmware staging
     */
    exclusiveOperationInProgress,

    /**
     * Separate from exclusiveOperationInProgress, which covers the array-wide exclusive operations
     * described above.
     */
    volumeGroupOperationInProgress,

    /**
     * Returned when no staged files have been uploaded to the SA for activation across multiple controllers
     */
    noStagedFirmwareAvailable,

    /**
     * The uploaded firmware file is invalid probably due to an attempted upload of an image file instead of a ZIP
     */
    invalidFirmwareFile,

    /**
     * Returned when invalidating the staged firmware failed.
     */
    invalidateStagedFirmwareFailure,

    /**
     * Returned when an uploaded controller firmware file is incompatible.
     */
    incompatibleControllerFirmwareFile,

    /**
     * Returned when the signature on the firmware archive cannot be verified.
     */
    firmwareFileSignatureError,

    /**
     * Returned when an nvsram file is not a ZIP file but is uploaded to the unified firmware staging upload
     */
    nvsramFileSignatureMissing,

    /**
     * Returned when an nvsram ZIP file is uploaded but is determined to be incompatible with a shelf since it contains enhanced DACSTORE data
     */
    dacstoreIncompatibleVolumesPresent,

    /**
     * Returned when an nvsram ZIP file uploaded to the unified staging area is not compatible with the uploaded firmware
     */
    incompatibleNvsramFile,

    /**
     * Returned when an attempt to stage previousily defined firmware fails due to a non-staging capable controller
     */
    stagedUpgradeUnsupported,

    /**
     * Returned when the healthcheck check fails and prevents the upgrade
     */
    healthCheckFailure,
    /**
     * Firmware download failures, separate from containerDownloadAbort.
     */
    firmwareDowngradeError,
    firmwareDownloadError,
    firmwareDownloadInternalError,
    firmwareDownloadAbort,

    /**
     * A query param was passed in the URL which is not part of the API
     */
    invalidQueryParam,
    /**
     * Error from filesystem accesses in a container
     */
    scratchDirAccess,
    /**
     * Discovery lookups: a system or device may be absent from the results, or the response itself
     * may be missing.
     */
    missingIpConfig,
    systemNotInDiscoverResults,
    discoveryResponseNotFound,
    deviceNotInDiscoveryResults,

    protocolNotSupportedByStorageDevice,

    oneOrMoreDevicesCouldNotBeRemoved,

    noFirmwareFileSpecified,

    /**
     * Thrown when a given controller does not respond to symbol requests
     */
    controllerInaccessible,

    cfwImagesOutOfOrder,
    /**
     * Thrown when an attempt to execute concurrent calls to symbol which do not support such behavior are made
     */
    concurentCallsNotSupported,

    /**
     * The currently configured client certificate cannot be read from the keystore. It may be corrupted or moved off
     * disk.
     */
    invalidKeystore,

    /**
     * Catch-all thrown when an unexpected keystore error is encountered
     */
    unknownKeystoreException,

    /**
     * An uploaded certificate file is invalid
     */
    invalidCertificateFile,

    /**
     * Thrown the the certificate uploaded does not contain a signature
     */
    unsignedCertificate,

    /**
     * Thrown when an attempt to import anything but a root or intermediate certificate is made
     */
    rootOrIntermediateCertificateRequired,

    /**
     * Thrown when the DN on the uploaded certificate request fragment does not match the existing certificate contents
     * or conforms to valid formatting
     */
    invalidDistinguishedName,

    /**
     * Subject alternate name checks, split by whether the entry is a DNS name or an IP address.
     */
    invalidSubjectAlternateDnsName,

    invalidSubjectAlternateIpAddress,

    /**
     * Thrown when the system is unable to activate configured client certificate. This generally happens when the HTTP
     * server has an error
     */
    unableToActiveCFW,

    /**
     * Thrown when an invalid XPath query is specified by the client
     */
    invalidXpath,

    passwordFailedValidation,

    invalidFeatureKey,
    invalidBundleKey,

    /**
     * General file handling types, separate from the drive firmware file types below.
     */
    fileTooLarge,
    errorDeletingFile,
    fileNotFound,
    fileUploadError,
    fileCorruptedError,
    privateFileNotFound,
    noFileSpecified,

    /**
     * Initial validation of drive firmware file has encountered an issue accessing the file system.
     */
    driveFirmwareDirAccess,

    /**
     * Drive firmware file is either corrupt or had a file system access error and could not be read.
     */
    driveFirmwareFileAccessError,

    /**
     * Drive firmware file is not valid.
     */
    driveFirmwareFileNotValid,

    /**
     * The error during file upload processing to Symbol (Symbol might have returned or error or internal server error or 503)
     */
    driveFirmwareFileUploadError,

    /**
     * Returned when a drive firmware file is not compatible with one or more drives being upgraded.
     */
    driveFirmwareDriveNotCompat,

    /**
     * A duplicate drive was found in a drive set
     */
    driveFirmwareDuplicateDrives,

    /**
     * For non-granular, requested too many drive sets
     */
    driveFirmwareTooManySets,

    /**
     * Drive firmware types without javadoc: an update already in progress, or a failure to start
     * one.
     */
    driveFirmwareAlreadyInProgress,

    driveFirmwareInitiationError,

    /**
     * Limits on persistent records: total capacity and number of keys.
     */
    persistentRecordCapacityExceeded,
    persistentRecordKeyLimitExceeded,

    invalidSecurityLockKey,
    unreadableSecurityLockFile,


    // Used to identify invalid ids sent in by clients
    invalidSubmodelId,
    /**
     * databaseError here is only a type name, separate from the DatabaseError class and its codes.
     */
    invalidSafeId,
    databaseError,
    invalidArrayID,
    stringTooLong,

    /**
     * Returned when an operation is attempted on a disk pool which is undergoing a copyback operation
     */
    copybackInProgress,

    volumeTagInvalidKey,
    volumeTagInvalidValue,

    /**
     * Used by DatabaseConnectionTimeoutException.propagate, which always throws it inside a
     * UserVisibleException.
     */
    databaseConnectionTimeout,

    requestLimitExceeded,
    /**
     * Separate from auditLogFull, which lives in AuthorizationErrorCode.
     */
    auditLogImmediateWarningCondition,
    auditLogImmediateFullCondition,
    unableToCreateFile,
    insufficientRaidLevelDriveCount,
    ntpAuthenticationNotAllowed,


        /**
         * SAML configuration and metadata types. samlAssertionExpired lives in
         * AuthorizationErrorCode instead.
         */
        samlUpdateForbiddenWhenEnabled,
        unknownOpenSamlException,
        errorReadingSamlMetadata,
        errorEncodingSamlMessage,

    samlAuthenticationTestInProgress,
    samlInvalidCertificateData,
    samlCertificateExpired,
    samlInvalidCertificateSignature,
    samlUnableToRetrievePrimaryServiceProvider,

    /**
     * Batch request types, from input validation through limits and permissions.
     */
    batchInvalidInputData,
    batchNameMissing,
    batchSystemIdMissing,
    batchBadUrl,
    batchSystemIdUnknown,
    batchOneJobAllowed,
    batchTooManyBatches,
    batchExcessivePayloadSize,
    batchNoPerms,
    batchInvalidBatchId,

    /**
     * ControllerConnectionException does not raise errorGettingControllerSlot when no slot is
     * found; it keeps -1.
     */
    errorGettingWwn,
    errorGettingControllerSlot,

    /**
     * Thrown when untrusted SSL sessions are attempted with strict-host checking enabled. E.g. trusted certificate
     * chain cannot be established
     */
    untrusted,
    /**
     * A certificate authority certificate is required.
     */
    certificateAuthorityRequired,
    aliasProvidedForMainServerCertificate,
    ipv6DiscoveryNotSupported,
    errorSendingRequestToAlternate,


    /**
     * sysRepl job types, kept apart from the cfwBatchUpgrade types that follow.
     */
    sysReplTooManyJobs,
    sysReplJobNotFound,
    sysReplOverlappedTargets,
    sysReplInvalidId,
    sysReplSourceTargetIdOverlap,
    sysReplInvalidTimeout,


    /**
     * cfwBatchUpgrade types: job limits, missing or invalid inputs, overlapping systems and
     * unknown ids.
     */
    cfwBatchUpgradeTooManyJobs,
    cfwBatchUpgradeMissingSystemIds,
    cfwBatchUpgradeInvalidFirmwareFile,
    cfwBatchUpgradeInvalidNvsramFile,
    cfwBatchUpgradeMissingStagedFirmware,
    cfwBatchUpgradeOverlappedSystems,
    cfwBatchUpgradeInvalidRequest,
    cfwBatchUpgradeStagingNvsramOnly,
    cfwBatchUpgradeInvalidId,

    /**
     * Encountered when a caller attempts to create something in a container environment that containers can't access
     * like a file system or a physical drive
     */
    containersNotSupported,

    /**
     * Encountered when the container attempts to upload the CFW to a SYMbol API controller that supports activation
     * directly via the management interface and that code will not activate itself.
     */
    containerRequired,

    /**
     * Container download and format failures, separate from firmwareDownloadAbort.
     */
    containerDownloadAbort,

    containerUnsupportedFormat,

    systemReplicationMaxSynchronousVolumeCreationFailure,

    /**
     * Distinct from DatabaseErrorCode.serializationFailure; the two enums share the name but not
     * the type.
     */
    serializationFailure,

    maxLunsExceeded,

    lun0Restricted,

    volumeDeletionInProgress,

    invalidSchedulePattern,
    autoSupportNotEnabled,
    autoSupportOperationFailed,
    supportBundleCollectionInProgress,
    supportBundleFileOpFailed,
    supportBundleUnknownError,
    /**
     * Last constant, so a new one added after it needs a comma here.
     */
    invalidHosts




}

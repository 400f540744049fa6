package com.ni.eseries.aa.restapi.beans;

/**
 * Classifies the origin of an API error, as noted on each constant.
 */
public enum ApiErrorCodeType {
    symbol, // message and/or arguments are created from symbol
    systemerror // the system failed unexpectedly (out of memory for example)
    , devicemgrerror // the exception is thrown inside the devicemgr module
}

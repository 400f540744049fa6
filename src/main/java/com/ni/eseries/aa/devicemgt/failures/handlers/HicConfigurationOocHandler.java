/*
 * Handler for this failure kind that inherits every behavior from BaseFailureHandler unchanged.
 */
package com.ni.eseries.aa.devicemgt.failures.handlers;

import com.ni.eseries.aa.devicemgt.failures.BaseFailureHandler;

public class HicConfigurationOocHandler extends BaseFailureHandler {
}

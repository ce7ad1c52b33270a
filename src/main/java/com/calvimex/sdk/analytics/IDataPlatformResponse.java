/*
 * Adds status, message, error code and description, and warning accessors to the configuration a
 * response provides.
 */
package com.calvimex.sdk.analytics;

import com.calvimex.sdk.sin.IConfigurationProvider;

public interface IDataPlatformResponse extends IConfigurationProvider {

    int getStatus();

    String getMessage();

    int getErrorCode();

    String getErrorDescription();

    String getWarningMessage();
}

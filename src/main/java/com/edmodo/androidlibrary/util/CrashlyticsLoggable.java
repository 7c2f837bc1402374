/*
 * Declares one method through which implementers receive an exception to log.
 */
package com.edmodo.androidlibrary.util;

public interface CrashlyticsLoggable {

    void logException(Exception e);
}

/* Stand-in for the Adjust SDK (an attribution service, not rebuilt here): logs what it was given. */
package com.adjust.sdk;

public enum LogLevel {
    VERBOSE, DEBUG, INFO, WARN, ERROR, ASSERT, SUPPRESS
}

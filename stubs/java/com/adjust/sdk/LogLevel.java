// Stand-in for the Adjust attribution SDK (v4 API): log levels.
package com.adjust.sdk;

public enum LogLevel {
    VERBOSE
}

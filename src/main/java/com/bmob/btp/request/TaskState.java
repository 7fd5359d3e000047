/*
 * Plain enum with no fields; the order of declaration fixes each constant's ordinal.
 */
package com.bmob.btp.request;

/** State of a queued request's task. */
public enum TaskState {
    RUNNING, FAILED, FINISHED, RECONNECT
}

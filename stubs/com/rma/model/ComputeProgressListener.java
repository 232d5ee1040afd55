/*
 * Stand-in for the desktop framework's compute progress listener (plain): receives the messages of
 * a compute.
 */
package com.rma.model;

public interface ComputeProgressListener
{
    void addMessage(String message);

    void addWarningMessage(String message);

    void addErrorMessage(String message);

    void addLogMessage(String message);
}

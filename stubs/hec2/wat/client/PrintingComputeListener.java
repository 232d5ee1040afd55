/*
 * Stand-in for a compute listener of the host (plain): prints what it is told. It crosses RMI by
 * copy, so it prints in the process that calls it.
 */
package hec2.wat.client;

import com.rma.model.ComputeProgressListener;

import java.io.Serializable;

public class PrintingComputeListener implements ComputeProgressListener, Serializable
{
    @Override
    public void addMessage(String msg)
    {
        System.out.println("message: " + msg);
    }

    @Override
    public void addLogMessage(String msg)
    {
        System.out.println("log: " + msg);
    }

    @Override
    public void addWarningMessage(String msg)
    {
        System.out.println("warning: " + msg);
    }

    @Override
    public void addErrorMessage(String msg)
    {
        System.out.println("error: " + msg);
    }
}

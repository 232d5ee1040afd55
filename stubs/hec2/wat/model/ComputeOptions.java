/*
 * Stand-in for the host's compute options of its own runs (plain): the plugin options plus the
 * FRM flag, first-time flag, event random seed, event number and model position.
 */
package hec2.wat.model;

public class ComputeOptions extends hec2.plugin.model.ComputeOptions
{
    private boolean _frmCompute;
    private boolean _modelFirstTime;
    private long _eventRandom;
    private int _currentEventNumber;
    private int _programModelPosition;

    public boolean isFrmCompute()
    {
        return _frmCompute;
    }

    public boolean isModelFirstTime()
    {
        return _modelFirstTime;
    }

    public long getEventRandom()
    {
        return _eventRandom;
    }

    public int getCurrentEventNumber()
    {
        return _currentEventNumber;
    }

    public int getProgramModelPosition()
    {
        return _programModelPosition;
    }

    public void setFrmCompute(boolean value)
    {
        _frmCompute = value;
    }

    public void setModelFirstTime(boolean value)
    {
        _modelFirstTime = value;
    }

    public void setEventRandom(long value)
    {
        _eventRandom = value;
    }

    public void setCurrentEventNumber(int value)
    {
        _currentEventNumber = value;
    }

    public void setProgramModelPosition(int value)
    {
        _programModelPosition = value;
    }
}

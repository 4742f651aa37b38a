/*
 * Pairs an ERM string with a line number; toString prints the line number, then the ERM, each
 * followed by a tab.
 */
package com.drarator.boeing.interfaces.cmad.jobimport;

public class CmadERM extends CmadJobTableObject
{
    private static final long serialVersionUID = -1238089826542106827L;

    public String getErm()
    {
        return _erm;
    }

    public void setErm(String erm)
    {
        this._erm = erm;
    }

    public Integer getLineNumber()
    {
        return _lineNumber;
    }

    public void setLineNumber(Integer lineNumber)
    {
        this._lineNumber = lineNumber;
    }
    
    @Override
    public String toString()
    {
        StringBuilder builder = new StringBuilder();
        builder.append(_lineNumber);
        builder.append("\t");
        builder.append(_erm);
        builder.append("\t");        
        return(builder.toString());
    }
    
    /**
     * Package-private fields, so code in this package can read and write them without the
     * accessors.
     */
    String _erm;
    Integer _lineNumber;
}

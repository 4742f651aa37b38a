/*
 * Base for the tables of findings that preprocessing steps report. A subclass supplies the title,
 * whether the findings count as errors, and the column classes and names. Each AnalysisResult
 * supplies one row through getArrayFormOfResult, and its values line up with those columns. Rows
 * build up in insertion order through addResult.
 */
package com.drarator.aurora.functions.analysis.preschedule;

import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.util.identifiers.Identifier;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Abstract base for the results an analysis step reports. It specifies a
 * result name, a description, and the classes and names of the result
 * columns. It holds a list to permit several different results for the same
 * element.
 */
public abstract class AnalysisResults implements Serializable {
  private static final long serialVersionUID = 5959784237966904417L;
  /**
   * getResults returns this same list rather than a copy, so changes made by callers show up here.
   */
  List<AnalysisResult> _results;

  public AnalysisResults() {
    _results = new ArrayList<AnalysisResult>();
  }

  public abstract boolean isError();

  public abstract String getResultName();

  public String getDescription() {
    return "";
  }

  public List<AnalysisResult> getResults() {
    return _results;
  }

  public void addResult(AnalysisResult result) {
    _results.add(result);
  }

  /**
   * The identifier column header is the translator's display text for "IP Number" when a
   * terminology manager and translator exist and return a value. In every other case it is "ID".
   */
  protected String getPrimaryIdColumn() {
    if (GuiFacade.getTerminologyManager() == null
        || GuiFacade.getTerminologyManager().getTranslator() == null) {
      return "ID";
    }
    String ipNumberConv = GuiFacade.getTerminologyManager()
        .getTranslator().getDisplay("IP Number");
    if (ipNumberConv == null) {
      return "ID";
    } else {
      return ipNumberConv;
    }
  }

  public abstract Class<?>[] getResultColumnClasses();

  public abstract String[] getResultColumnNames();

  public static abstract class AnalysisResult implements Serializable {
    private static final long serialVersionUID = -1510543008004779008L;
    /**
     * Identifier of the element the row refers to; it can be null for rows that are not tied to
     * one element.
     */
    Identifier _element;

    public AnalysisResult(Identifier element) {
      _element = element;
    }

    public abstract Object[] getArrayFormOfResult();

    /**
     * By default this returns the same values as getArrayFormOfResult; subclasses can override it
     * to give string-ready values.
     */
    public Object[] getArrayFormOfResultStringCompatible() {
      return getArrayFormOfResult();
    }

    public Identifier getElementForResult() {
      return _element;
    }

    /**
     * Calls getArrayFormOfResult on each lookup and returns null for a negative or past-the-end
     * index instead of throwing.
     */
    public Object getValAtIndex(int i) {
      Object[] vals = getArrayFormOfResult();
      if (i >= 0 && i < vals.length) {
        return vals[i];
      } else {
        return null;
      }
    }
  }

  /**
   * Default: there is no tooltip for any cell.
   */
  public String getTooltip(int row, int col) {
    return "";
  }

  /**
   * Basic means the display values were prepared ahead of time.
   */
  public static class BasicAnalysisResult extends AnalysisResult {
    private static final long serialVersionUID = 2198966693738127326L;
    Object[] _displayArray;

    public BasicAnalysisResult(Identifier element, Object[] displayArray) {
      super(element);
      // The array is stored as given, not copied, so later changes by the caller alter the row.
      _displayArray = displayArray;
    }

    public Object[] getArrayFormOfResult() {
      return _displayArray;
    }
  }
}

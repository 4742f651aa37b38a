package com.drarator.boeing.analysis.montecarlo.distributions;

import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.util.probability.ProbabilityGeneratorLibrary;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A probability distribution defined in the distribution configuration file: its name, a
 * description and its parameters, each with a description, a default value and flags. The block
 * of a distribution starts with its "Name=" line (read by the factory); the lines after it are
 * "key = value" pairs:
 *
 * <pre>
 * Description = free text
 * Parameter = min            (starts a parameter; the keys below apply to it)
 * ParameterDescription = free text
 * Default = 0.0              (a number, or ActiveDuration for the activity's own duration)
 * ScaleByLearningCurve = true
 * Editable = false
 * </pre>
 *
 * Values are in hours. A distribution named like a built-in generator (LogNormal, Weibull ...)
 * rolls with it; any other distribution keeps the active duration.
 */
public class ProbabilityDistributionDefinition implements Serializable
{
    private static final long serialVersionUID = -3019546223150947021L;

    public static final String DESCRIPTION_KEY = "Description";
    public static final String PARAMETER_KEY = "Parameter";
    public static final String PARAMETER_DESCRIPTION_KEY = "ParameterDescription";
    public static final String DEFAULT_KEY = "Default";
    public static final String SCALE_KEY = "ScaleByLearningCurve";
    public static final String EDITABLE_KEY = "Editable";
    public static final String ACTIVE_DURATION_VALUE = "ActiveDuration";

    private final String _distributionName;
    private String _description;
    /**
     * Insertion-ordered, which getOrderedParams and getParamAt rely on. A repeated parameter name
     * replaces the earlier info but keeps its first position.
     */
    private final Map<String, ParameterInfo> _parameters = new LinkedHashMap<String, ParameterInfo>();
    private final List<String> _problems = new ArrayList<String>();

    public ProbabilityDistributionDefinition(String distributionName)
    {
        _distributionName = distributionName;
    }

    public String getDistributionName()
    {
        return _distributionName;
    }

    public String getDescription()
    {
        return _description;
    }

    /**
     * Reads the configuration lines of this distribution (the lines after its "Name=" line).
     * Lines that cannot be read are skipped and reported by getWarningInfo.
     */
    public void processConfigurations(List<String> rawDefinitions)
    {
        ParameterInfo currParam = null;
        for (String line : rawDefinitions)
        {
            // Split at the first '=', so values may contain '='. For example, "Description = a=b"
            // gives the value "a=b".
            int split = line.indexOf('=');
            // Blank lines have no '=' either, so they are reported as unreadable too.
            if (split < 0)
            {
                _problems.add("unreadable line '" + line.trim() + "'");
                continue;
            }
            String key = line.substring(0, split).trim();
            String value = line.substring(split + 1).trim();

            // All keys are matched ignoring case.
            if (PARAMETER_KEY.equalsIgnoreCase(key))
            {
                currParam = new ParameterInfo(value);
                _parameters.put(value, currParam);
            }
            else if (currParam == null)
            {
                if (DESCRIPTION_KEY.equalsIgnoreCase(key))
                {
                    _description = value;
                }
                else
                {
                    _problems.add("'" + key + "' given before any " + PARAMETER_KEY + " line");
                }
            }
            else if (PARAMETER_DESCRIPTION_KEY.equalsIgnoreCase(key) || DESCRIPTION_KEY.equalsIgnoreCase(key))
            {
                currParam._description = value;
            }
            else if (DEFAULT_KEY.equalsIgnoreCase(key))
            {
                if (ACTIVE_DURATION_VALUE.equalsIgnoreCase(value))
                {
                    currParam._defaultValue = new DefaultParameterValue_ActiveDuration();
                }
                else
                {
                    try
                    {
                        // On a bad number the parameter keeps its earlier default, which is a null
                        // value unless set before.
                        currParam._defaultValue = new DefaultParameterValue(Double.valueOf(value));
                    }
                    catch (NumberFormatException e)
                    {
                        _problems.add("default of " + currParam._paramName + " is not a number: '" + value + "'");
                    }
                }
            }
            else if (SCALE_KEY.equalsIgnoreCase(key))
            {
                // Any value other than "true" (ignoring case) gives false, and no problem is
                // reported.
                currParam._scaleBasedOnLearningCurve = Boolean.parseBoolean(value);
            }
            else if (EDITABLE_KEY.equalsIgnoreCase(key))
            {
                currParam._editable = Boolean.parseBoolean(value);
            }
            else
            {
                _problems.add("unknown key '" + key + "'");
            }
        }
    }

    /**
     * The parameter names in configuration order.
     */
    public List<String> getOrderedParams()
    {
        // A copy, so callers cannot change the parameter map.
        return new ArrayList<String>(_parameters.keySet());
    }

    public ParameterInfo getParameter(String paramName)
    {
        return _parameters.get(paramName);
    }

    /**
     * The parameter at the 0-based index, or null when there is none.
     */
    public ParameterInfo getParamAt(int index)
    {
        if (index < 0 || index >= _parameters.size())
        {
            return null;
        }
        // Builds a list on every call, so the cost grows with the number of parameters.
        return new ArrayList<ParameterInfo>(_parameters.values()).get(index);
    }

    /**
     * Problems found in the configuration, one per line, or null when there are none. With
     * includeNotes, also notes that the distribution has no built-in generator (its rolls keep
     * the active duration).
     */
    public String getWarningInfo(boolean includeNotes)
    {
        List<String> warnings = new ArrayList<String>(_problems);
        if (_parameters.isEmpty())
        {
            warnings.add("no parameters defined");
        }
        if (includeNotes && ProbabilityGeneratorLibrary.getInstance().getGenerator(_distributionName) == null)
        {
            warnings.add("no built-in generator; rolls keep the active duration");
        }
        // Null rather than an empty string when there is nothing to report.
        return warnings.isEmpty() ? null : String.join("\n", warnings);
    }

    @Override
    public String toString()
    {
        return _distributionName;
    }

    /**
     * One parameter of a configured distribution.
     */
    public static class ParameterInfo implements Serializable
    {
        private static final long serialVersionUID = 4781130920318741297L;

        private final String _paramName;
        /**
         * Defaults for keys the configuration leaves out: no description, a null default, not
         * scaled, and editable.
         */
        private String _description = "";
        private DefaultParameterValue _defaultValue = new DefaultParameterValue(null);
        private boolean _scaleBasedOnLearningCurve;
        private boolean _editable = true;

        public ParameterInfo(String paramName)
        {
            _paramName = paramName;
        }

        public String getParamName()
        {
            return _paramName;
        }

        public String getDescription()
        {
            return _description;
        }

        public DefaultParameterValue getDefaultValue()
        {
            return _defaultValue;
        }

        /**
         * Whether the value is a duration that follows the learning curve (and is shown in hours).
         */
        public boolean isScaleBasedOnLearningCurve()
        {
            return _scaleBasedOnLearningCurve;
        }

        public boolean isEditable()
        {
            return _editable;
        }
    }

    /**
     * A fixed default value (possibly null).
     */
    public static class DefaultParameterValue implements Serializable
    {
        private static final long serialVersionUID = -2410853174407720566L;

        private final Double _value;

        public DefaultParameterValue(Double value)
        {
            _value = value;
        }

        public Double getDefaultValue()
        {
            return _value;
        }

        /**
         * The default for the given client activity, in hours.
         */
        public Double getDefaultValueInHours(GuiModelElementWrapper clientAct)
        {
            // A fixed default ignores the activity.
            return _value;
        }
    }

    /**
     * The default is the client activity's own duration.
     */
    public static class DefaultParameterValue_ActiveDuration extends DefaultParameterValue
    {
        private static final long serialVersionUID = 8032707425810361390L;

        public DefaultParameterValue_ActiveDuration()
        {
            super(null);
        }

        /**
         * The activity's "days duration" in hours; null without an activity or duration.
         */
        @Override
        public Double getDefaultValueInHours(GuiModelElementWrapper clientAct)
        {
            if (clientAct == null)
            {
                return null;
            }
            Double days = clientAct.getPropertyValue("days duration");
            // Converts days to hours. For example, 1.5 days gives 36.0 hours.
            return days == null ? null : days * 24;
        }
    }
}

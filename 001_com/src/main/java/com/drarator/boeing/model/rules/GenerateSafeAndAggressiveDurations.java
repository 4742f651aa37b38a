package com.drarator.boeing.model.rules;

import com.drarator.aurora.functions.multirun.montecarlo.AbstractMonteCarloMultirun;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.ModelElement;
import com.drarator.aurora.model.SchedulingMessageRule;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.model.rules.imprt.EditUtilities;
import com.drarator.aurora.ui.view.reports.TabularReport;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.Pair;
import com.drarator.aurora.util.probability.ProbabilityGenerator;
import com.drarator.aurora.util.progress.ProgressBarKeeper;
import com.drarator.boeing.analysis.montecarlo.distributions.ProbabilityDistribution;
import com.drarator.boeing.ui.view.actions.GenerateSafeAndAggressiveDurationsAction;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Rule that finds activities with a duration distribution and statistically
 * determines the safe and aggressive duration values based on preset
 * risk (percent) targets.  
 * 
 */
public class GenerateSafeAndAggressiveDurations extends SchedulingMessageRule {

    /**
     * Message that triggers this rule.
     */
    public static final String TRIGGER_MSG = "GenerateSafeAndAggressiveDurationsMsg";

    /**
     * Message sent by this rule when it has completed processing.
     */
    public static final String COMPLETE_MSG = "GenerateSafeAndAggressiveDurationsCompleteMsg";
    
    /**
     * Name of the message parameter in which to look for the percent risk for safe
     * values.  This a number from 0-100.
     */
    public static final String SAFE_PERCENT_PARAM = "safe percent";

    
    /**
     * Name of the message parameter in which to look for the percent risk for aggressive
     * values.  This a number from 0-100.
     */
    public static final String AGGRESSIVE_PERCENT_PARAM = "aggressive percent";
    
    /**
     * Name of the message parameter in which to look for the desired limit on 
     * time spent generating samples per activity.
     */
    public static final String MAX_TIME_PER_ACT_PARAM = "max time per act";

    /**
     * Maximum number of samples taken for a calculation when the
     * distribution's CDF cannot be inverted directly.
     */
    public static final int MAX_SAMPLES = 500000;
    
    /**
     * The max samples number as a string.
     */
    public static final String MAX_SAMPLES_STR = MAX_SAMPLES/1000 + "K";
    
    /**
     * Constructor.
     */
    public GenerateSafeAndAggressiveDurations() {
        super(TRIGGER_MSG);
    }
    
    protected transient int _safePercentTarget;
    protected transient int _aggressivePercentTarget;
    protected transient int _timeLimitPerActMilli;
    /**
     * These fields hold per-run state set at the start of fire, so one instance should not fire
     * concurrently with itself.
     */
    protected transient AbstractMonteCarloMultirun.DurationDistributionAnalysisResults _logicCheckResults;
    
    @Override
    public void fire(SchedulingRuleActionHandler srah, AuroraMessage msg)
        throws DomainException {
        
        // A fresh result collector per run; it is cleared to null at the end so problems from one
        // run never appear in the next report.
        _logicCheckResults = new AbstractMonteCarloMultirun.DurationDistributionAnalysisResults();
        
        // Both targets default to 85 when the message omits them; values are percentiles from 0 to
        // 100.
        _safePercentTarget = msg.getIntField(SAFE_PERCENT_PARAM, 85);
        _aggressivePercentTarget = msg.getIntField(AGGRESSIVE_PERCENT_PARAM, 85);
        // Seconds in the message become whole milliseconds, e.g. 1.5 becomes 1500; the default is
        // one second.
        _timeLimitPerActMilli = (int)Math.round(1000 * msg.getDoubleField(MAX_TIME_PER_ACT_PARAM, 1.0));
        
        Map<Integer,Integer> progressBarConfig = new HashMap<Integer,Integer>();
        // Stage 0 carries 90 percent of the bar and stage 1 the remaining 10.
        progressBarConfig.put(0,90);
        progressBarConfig.put(1,10);
        ProgressBarKeeper.barKeeper().createProgressBar("Generating Durations",progressBarConfig);
        List<ModelElement> allActs = srah.getElementsOfType("activity");
        int numActs = allActs.size();
        int numProcessed = 0;
        // Step for updating the bar about every five percent of activities, e.g. 45 activities
        // gives a step of 3. An empty model gives 0, but the loop body then never runs, so the
        // modulo below never divides by zero.
        int fivePercent = (int)Math.ceil(((double)numActs)/20);
        for(ModelElement act : allActs) {
            if(!GenerateSafeAndAggressiveDurationsAction.actHasDurationDistribution(act)) {
                continue;
            }            
            // A null pair means the distribution could not be primed; the problem was already
            // recorded for the report.
            Pair<Double,Double> safeAndAggressiveHours = calculateSafeAndAggressive(act);
            if(safeAndAggressiveHours == null) {
                //logic check issues handled inside of calculateSafeAndAggressive
                continue;
            }
            // Hours are rounded to whole minutes before being stored back as hours, e.g. 2.3456
            // hours becomes 141 minutes, stored as 2.35.
            int safeDurMinutes = (int)Math.round(safeAndAggressiveHours.first*60);
            int aggressiveDurMinutes = (int)Math.round(safeAndAggressiveHours.second*60);
            EditUtilities.editActivity(srah, act.getId(), Arrays.asList(new AttributeValue[]{
                new AttributeValue("safe duration",safeDurMinutes/60.0),
                new AttributeValue("aggressive duration",aggressiveDurMinutes/60.0)
            }));
            // The count is taken before the increment, so the first processed activity always
            // updates the bar.
            if((numProcessed++ % fivePercent) == 0) {
                ProgressBarKeeper.barKeeper().updateProgressBar(0, 
                        (int)Math.ceil( 100 * (((double)numProcessed)/((double)numActs)) ), 
                        true);
            }
        }
        // Forces the bar to full, since the periodic updates may stop short of 100.
        ProgressBarKeeper.barKeeper().updateProgressBar(0, 100, true);
        // The completion message goes out before any problem report, so listeners see completion
        // even when some activities were skipped.
        srah.sendAuroraMessage(new AuroraMessage(COMPLETE_MSG));
        ProgressBarKeeper.barKeeper().destroyProgressBar();
        if(_logicCheckResults != null && _logicCheckResults.getResults().size() > 0) {
            AuroraMessage errorReportMsg = new AuroraMessage(TabularReport.SHOW_REPORT_MESSAGE);
            errorReportMsg.setField(TabularReport.REPORT_NAME_FIELD, "Pre-Schedule Analysis Problem Report");
            errorReportMsg.setField("results", Arrays.asList(new AbstractMonteCarloMultirun.DurationDistributionAnalysisResults[]{_logicCheckResults}));
            srah.sendAuroraMessage(errorReportMsg);
        }
        _logicCheckResults = null;
    }

    /**
     * Calculates the safe and aggressive non-static durations for an activity,
     * using its duration probability distribution and the existing risk
     * percentage targets.
     * 
     * @param act The activity (required to have a duration distribution)
     * @return A pair: first safe, second aggressive durations in hours.
     */
    protected Pair<Double,Double> calculateSafeAndAggressive(ModelElement act) {
        // The caller must have checked that the activity has a duration distribution; a missing
        // one fails here.
        ProbabilityDistribution distribution = (ProbabilityDistribution)act.getPropertyValue("duration distribution");
        Double basisDurationDays = (Double)act.getPropertyValue("days duration");        
        // A missing or negative day duration is passed on as null instead of a basis; days are
        // converted to hours, e.g. 1.5 days to 36 hours.
        Double basisDurationHours = 
            basisDurationDays == null || basisDurationDays < 0 ? 
                null : (basisDurationDays * 24); 
        if(!distribution.primeBasisDuration(basisDurationHours,true)) {
            _logicCheckResults.addResult(act.getId(), (String)act.getPropertyValue("IP Number"), 
                    (String)act.getPropertyValue("name"), 
                    distribution.getErrorString());
            return null;
        }
        ProbabilityGenerator generator = distribution.getGenerator(false);
        // Reading the percentile straight from the inverted CDF avoids sampling entirely.
        if(generator.canInvertCDF()) {
            double safeSample = generator.getInvertedCdfDerivedValue(((double)_safePercentTarget)/100.0);
            double aggressiveSample = generator.getInvertedCdfDerivedValue(((double)_aggressivePercentTarget)/100.0);
            return new Pair<Double,Double>(safeSample,aggressiveSample);
        } 
        // Without an inverse CDF, the percentiles are estimated from random samples.
        return runSampling(distribution);
    }
    
    /**
     * Fills the shared buffer with samples up to the time limit, sorts them and reads each target
     * percentile by position. Negative results are clamped to zero.
     */
    protected Pair<Double,Double> runSampling(ProbabilityDistribution distribution) {
        int numSamples =
            distribution.rollDice(sampling, _timeLimitPerActMilli);
        double[] finSample = 
            numSamples == MAX_SAMPLES ? sampling : Arrays.copyOf(sampling, numSamples);
        Arrays.sort(finSample);
        int safeIndex = 
            Math.min((int) Math.floor(numSamples * (((double) _safePercentTarget) / 100.0)), numSamples - 1);
        int aggressiveIndex =
            Math.min((int) Math.floor(numSamples * (((double) _aggressivePercentTarget) / 100.0)), numSamples - 1);
        double safeSample = finSample[safeIndex];
        double aggressiveSample = finSample[aggressiveIndex];
        if (safeSample < 0.0) {
            // never go lower than an immediate duration
            safeSample = 0.0;
        }
        if (aggressiveSample < 0.0) {
            // never go lower than an immediate duration
            aggressiveSample = 0.0;
        }
        return new Pair<Double, Double>(safeSample, aggressiveSample);
    }

    // sample buffer shared and reused across activities
    static double[] sampling = 
        new double[MAX_SAMPLES];
}

/*
 * Computes summary statistics and two least-squares lines for one activity's sensitivity-analysis
 * result. The constructor stores the basis and runs performAnalysis once; it resolves the activity
 * through the data model and walks the (x, y) pairs from getFlowTimeList. After that the getters
 * only return stored values. The x values feed min, max, spread and mean, every pair feeds one
 * regression, and only pairs around a change in y feed the filtered one. LinearRegressionStats
 * keeps the running sums, and Slope holds each resulting line.
 */
package com.drarator.aurora.ui.view.multirun.sensitivityanalysis;

import com.drarator.aurora.functions.multirun.sensitivityanalysis.SensitivityAnalysisMultirunResults.SensitivityAnalysisMultirunResult;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.util.AuroraUtil;
import com.drarator.aurora.util.Pair;
import com.drarator.aurora.util.identifiers.Identifier;

import java.text.DecimalFormat;
import java.util.List;

/**
 * Wraps a SensitivityAnalysisMultirunResult and performs some data analysis on it's data.
 * 
 */
public class AnalyzedSensitivityAnalysisMultirunResult{
    SensitivityAnalysisMultirunResult _basis;
    
    GuiModelElementWrapper _activity;
    
    double _min = 0;
    double _max = 0;
    double _spread = 0;
    double _mean = 0;
    
    Slope _slope;
    Slope _slopeFiltered;
    
    public AnalyzedSensitivityAnalysisMultirunResult(SchedulingGuiDataModel dataModel,
                                                     SensitivityAnalysisMultirunResult basis){
        _basis = basis;
        performAnalysis(dataModel);
    }
    
    /**
     * @return The default duration of the activity being analyzed.
     */
    public Double getDefaultDuration(){
        return _basis.getDefaultDuration();
    }
    
    protected void performAnalysis(SchedulingGuiDataModel dataModel){
        Identifier actId = _basis.getActivityId();
        _activity = dataModel.getElement(actId);
        
        List<Pair<Double, Double>> flowTimeInfo = _basis.getFlowTimeList();

        // A null or empty list returns after the activity lookup, leaving min, max, spread and
        // mean at zero and both slopes null.
        if(flowTimeInfo == null || flowTimeInfo.size() == 0){
            return;
        }
        
        Double min = null;
        Double max = null;
        double total = 0;
        
        LinearRegressionStats  all = new LinearRegressionStats();
        LinearRegressionStats delta = new LinearRegressionStats();
        
        Pair<Double, Double> prevFlowTime = null;
        // Records whether the previous pair already went into the filtered set, so that no pair is
        // added to it twice.
        boolean hasCountedPrev = false;
        for(Pair<Double, Double> flowTime : flowTimeInfo){
            Double actTime = flowTime.getFirst();
            if((min == null) || (actTime < min)){
                min = actTime;
            }
            if((max == null) || (actTime > max)){
                max = actTime;
            }
            total += actTime;
            all.addPoint(flowTime);
            // A pair enters the filtered set only when its y differs from the previous y, and the
            // previous pair is added as well unless the last step already added it. For y values
            // 5, 5, 7, 7 only the second and third pairs are used; for 5, 7, 9 all three are
            // added, each once.
            if(prevFlowTime != null && !AuroraUtil.equals(prevFlowTime.getSecond().doubleValue(), flowTime.getSecond().doubleValue())){
                if(!hasCountedPrev){
                    delta.addPoint(prevFlowTime);
                }
                delta.addPoint(flowTime);
                hasCountedPrev = true;
            } else {
                hasCountedPrev = false;
            }
            prevFlowTime = flowTime;
        }
        
        _min = min;
        _max = max;
        // Spread and mean use only the x values: x of 2, 4 and 9 gives spread 7 and mean 5.
        _spread = max - min;
        _mean = total / flowTimeInfo.size();
        
        // computeA yields the intercept and computeB the slope, and Slope stores its first
        // argument as the offset and its second as the slope, so each field gets the matching
        // value.
        _slope = new Slope(all.computeA(), all.computeB());
        _slopeFiltered = new Slope(delta.computeA(), delta.computeB());
    }
    
    public SensitivityAnalysisMultirunResult getBasis(){
        return _basis;
    }
    
    public GuiModelElementWrapper getActivity(){
        return _activity;
    }
    
    public double getMin(){
        return _min;
    }
    
    public double getMax(){
        return _max;
    }
    
    public double getSpread(){
        return _spread;
    }
    
    public double getMean(){
        return _mean;
    }
    
    public Slope getSlope(){
        return _slope;
    }
    
    public Slope getSlopeFiltered(){
        return _slopeFiltered;
    }
	
	@Override
	public String toString()
	{
		return _activity.getPropertyValue("IP Number") + "\tmin = " + _min + "\tmax = " + _max + "\tmean = " + _mean + "\tspread = " + _spread;
	}

    /**
     * Container for various information about a line simplified to y = Ax + B.
     */
    public static class Slope{
        /**
         * In the formula y = Ax + B, this is A.
         */
        protected Double _aSlope;
        
        /**
         * In the formula y = Ax + B, this is B.
         */
        protected Double _bOffset;
        
        /**
         * Stores a in _bOffset and b in _aSlope, so callers pass the intercept first and the slope
         * second.
         */
        public Slope(Double a, Double b){
            _aSlope = b;
            _bOffset = a;
        }
        
        /**
         * @param x
         * @return The y value of the line at the given x value.
         */
        public Double computeY(Double x){
            // A line from a regression with a zero denominator has null fields, so computeY gives
            // null for it.
            if(x == null || _aSlope == null || _bOffset == null){
                return null;
            }
            double y = _bOffset + (_aSlope * x);
            return y;
        }
        
        public String toString(){
            if(_aSlope == null){
                return "";
            }
            // Shows only the slope to three decimals; 0.5 becomes ".500" because the pattern has
            // no required integer digit.
            DecimalFormat df = new DecimalFormat("#.000");
            return df.format(_aSlope);
        }
    }
    
    /**
     * Helper class for computing linear regression of a set of points.
     */
    private static class LinearRegressionStats {
        double _sumX = 0;
        double _sumY = 0;
        double _sumXY = 0;
        double _sumXSq = 0;
        double _sumYSq = 0;
        
        int _numPoints = 0;
        
        public void addPoint(Pair<Double, Double> flowTime){
            // Pairs with a null side are skipped, so they count neither in the sums nor in
            // _numPoints.
            if(flowTime == null || flowTime.getFirst() == null || flowTime.getSecond() == null){
                return;
            }
            
            double x = flowTime.getFirst();
            double y = flowTime.getSecond();
            
            _sumX += x;
            _sumY += y;
            _sumXY += x * y;
            _sumXSq += x * x;
            _sumYSq += y * y;
            _numPoints++;
        }
        
        public Double computeA(){
            // Least-squares intercept. For the points (1,3) and (2,5): n=2, sumX=3, sumY=8,
            // sumXY=13 and sumXSq=5, giving (40-39)/(10-9)=1.
            double numerator = (_sumY * _sumXSq - _sumX * _sumXY);
            double denominator = (_numPoints * _sumXSq - _sumX * _sumX);
            
            // The denominator is zero with no points or with a single distinct x, and null is
            // returned then.
            if(denominator == 0){
                return null;
            }
            
            double a = numerator / denominator;
            return a;
        }
        
        public Double computeB(){
            // Least-squares slope over the same sums; the example points give (26-24)/1=2.
            double numerator = _numPoints * _sumXY - _sumX * _sumY;
            double denominator = _numPoints * _sumXSq - _sumX * _sumX;
            
            if(denominator == 0){
                return null;
            }
            
            double b = numerator / denominator;
            return b;
        }
    }
}

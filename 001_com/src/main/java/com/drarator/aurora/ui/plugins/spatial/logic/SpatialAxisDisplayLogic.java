package com.drarator.aurora.ui.plugins.spatial.logic;

import com.drarator.aurora.ui.plugins.plot.logic.AxisDisplayLogic;
import com.drarator.aurora.ui.plugins.plot.logic.AxisLogic;
import com.drarator.aurora.ui.plugins.spatial.component.customgrouping.NamedElementGroup;

import java.util.List;

/**
 * A class which layers can use to draw report-type axes.
 */
public class SpatialAxisDisplayLogic implements AxisDisplayLogic {
    protected int _minorDivisionBasisHeight = 50;
    protected SpatialAxisLogic _logic;

    protected int _index; // index in terms of major divisions
    protected int _minorIndex; // if >0, index in terms of minor divisions
    protected boolean _drawingTopLine;

    // minor divisions are the gradations within a resource set (e.g count) and
    // major divisions are gradations between resource sets
    protected float _minorDivSize; // num of quantity/division
    protected float _minorDivOffset; // offset in quantity until first minor division



    public SpatialAxisDisplayLogic( SpatialAxisLogic logic, int minorDivisionBasisHeight ) {
        _logic = logic;
        _minorDivisionBasisHeight = minorDivisionBasisHeight;
    }

    public AssignmentPage getPage() {
        return _logic.getAssignmentPage();
    }
    
    @Override
    public int getDivisionSize() {
        // With no page or no groups, 60 pixels is the fallback division size.
        if ( getPage() == null || getPage().getGroups().size() == 0 )
            return 60;

        return  getPage().getGroups().get(0).getPixelSize();
    }

    @Override
    public void setIndex(int positionPixels) {
        if (positionPixels < 0) {
            positionPixels = 0;
        }

        // Run before the null-page return so _minorDivSize is always valid for later use.
        calcMinorDivSize();

        if ( getPage() == null )
            return;


        List<AssignmentGroup> groups = getPage().getGroups();

        // find the current group and its offset
        int start = 0;
        // Scan from the last group back to find the last group starting at or before the position.
        // If none does, _index keeps its old value while start ends as the first group's start.
        for (int i = groups.size() - 1; i >= 0; i--) {
            AssignmentGroup group = groups.get(i);
            start = group.getStart();

            if (start <= positionPixels) {
                _index = i;
                break;
            }
        }

        // Guards a stale _index from a previous, larger page.
        if ( _index >= groups.size() ) return;

        // start _minorDivOffset from the beginning of this group based on
        // minor divisions
        _minorDivOffset = calcMinorDivOffset(groups.get(_index));

        // since we're setting the index based on a pixel offset, we need to
        // convert from pixels back to units (and add the offset
        // of the first minor offset past the group start)
        double quantity = (positionPixels - start) / _logic.getScale() + _minorDivOffset;

        // need to subtract out the minor offset to get rid of floating point
        // round off errors isn minorIndex gets permanently off by one.
        // (a minor div may be slightly short (e.g. minor div is .7499993)
        _minorIndex = (int) ((quantity - _minorDivOffset) / _minorDivSize);

        _drawingTopLine = true;
    }

    // Sets the minor division size. This is a size of a minor division in
    // resource units. This logic assumes major division are at the resource
    // quantity level. Minor divisions are used to create gradations within
    // a resource level. Major divisions include timephased information
    // (like a count) and minor divisions don't (so only draw minor divs
    // when height is small).
    // The goal is to pick a minor div size that looks good and reflects the
    // actual resource amount. So if we use 50 pixels as a basis for the
    // division height, the value set should be at least 50/_scale or 50/pxPerResource;
    protected void calcMinorDivSize() {
        double pxPerResource = _logic.getScale(); // px/resource

        int i = 0;
        _minorDivSize = 1;
        // px/resource * resource/px = unitless, perfect!!!
        while ((_minorDivSize * pxPerResource) < _minorDivisionBasisHeight) {
            i++;

            // alternately multiply by 5 and 2: 1, 5, 10, 50, 100, etc.
            if (i % 2 == 0)
                _minorDivSize *= 2;
            else
                _minorDivSize *= 5;
        }
    }

    /**
     * Returns the offset from the beginning of a group when the first minor
     * division should be drawn (given minor division size).
     */
    protected float calcMinorDivOffset(AssignmentGroup group) {
        // e.g. for a group size of 14 and minor div size 5, 14/5 = 2.8 we
        // need 0.2 of a division (1 unit) from beginning of next division
        double quot = group.getSpecifiedSize() / _minorDivSize;
        // Remainder is in units. For size 14 and div 5 it is 4, so the offset is 1.
        double remainder = (quot - Math.floor(quot)) * _minorDivSize;

        if (remainder == 0)
            return 0;
        else
            return (float) (_minorDivSize - remainder);

    }

    @Override
    public void incrementIndex() {
        if (getPage() == null) return;

        List<AssignmentGroup> groups = getPage().getGroups();
        if (_index < groups.size()) {
            AssignmentGroup group = groups.get(_index);

            _minorIndex++;
            // After the last minor line of a group, the top and bottom boundaries are both
            // emitted, with _minorIndex at 0, before moving to the next group.
            if ((_minorIndex * _minorDivSize) >= group.getSpecifiedSize()) {
                _minorIndex = 0;

                // bounce back and forth from top and bottom lines
                if (_drawingTopLine) {
                    _drawingTopLine = false;

                } else {
                    // only bump the group index once we don't have a bottom
                    // line (i.e. draw top line and bottom line of the target group
                    // before incrementing to the next group)
                    _index++;
                    _drawingTopLine = true;

                }

                if (_index < groups.size())
                    _minorDivOffset = calcMinorDivOffset(groups.get(_index));
                else
                    _minorDivOffset = 0;

            }
        } else
            _index++;

    }

    @Override
    public int getNextDivision() {
        return getDivision(_index);
    }

    @Override
    public String getDivisionLabel() {

        // only a minor division if we have an offset and we're inside a group
        if (_minorIndex > 0 && _index < getPage().getGroups().size()) {
            // Labels count down from the group's specified size. Example: size 14, div 5, offset 1
            // gives 10 at minorIndex 1.
            float quantity = (float) getPage().getGroups().get(_index).getSpecifiedSize() - ((_minorIndex * _minorDivSize) - _minorDivOffset);
            if (quantity > 0) // cover rounding errors
                return getQuantString(quantity);
        } 

        return null;
    }

    /**
     * Produces a string representation of the input quantity. If the
     * quantity is a multiple of .1 it should be returned with 1 decimal point.
     * If it's a multiple of .25, it should have 2 decimal points. Etc.
     */
    private String getQuantString(double quantity) {
        // the sensitivity tells us when a number is at a certain granularity.
        //
        // first, determine that we're within 1/1000 of an integer
        double sensitivity = quantity / 1000;

        long intForm = Math.round(quantity);

        double revisedQuant = quantity;
        if (Math.abs(quantity - intForm) < sensitivity) {
            // we have zero decimal points. Try reducing number of decimal
            // points while we can
            revisedQuant = reduceQuantGranularity(intForm, sensitivity);
        } else {
            // we have more than one decimal point, increase the decimals
            revisedQuant = increaseQuantGranularity(quantity, sensitivity);

        }

        return Float.toString((float) revisedQuant);
    }

    private double reduceQuantGranularity(double quantity, double sensitivity) {
        // if we are granular, try reducing the granularity
        quantity /= 10;
        sensitivity /= 10;

        long intForm = Math.round(quantity);

        if (Math.abs(quantity - intForm) < sensitivity) {
            quantity = reduceQuantGranularity(intForm, sensitivity);
        }

        return quantity * 10;

    }

    private double increaseQuantGranularity(double quantity, double sensitivity) {
        // if we aren't granular, try increasing the granularity
        quantity *= 10;
        sensitivity *= 10;

        long intForm = Math.round(quantity);

        if (Math.abs(quantity - intForm) < sensitivity) {
            // this level is ok

        } else {
            // Multiplies by ten until within tolerance; tolerance grows tenfold each step, so
            // recursion ends.
            quantity = increaseQuantGranularity(quantity, sensitivity);

        }
        return quantity / 10;
    }

    public int getDivision(int i) {
        if ( getPage() == null ) return 0;

        List<AssignmentGroup> groups = getPage().getGroups();
        int lastIndex = groups.size() - 1;
        int division;
        
        // if within the report, return the appropriate division depending on if we're going up or down and if we're
        // drawing a minor division line or not
        if (i < groups.size()) {
            AssignmentGroup group = groups.get(i);

            if (_minorIndex > 0) {
                division = (int) (group.getStart() + (((_minorIndex * _minorDivSize) - _minorDivOffset) * _logic.getScale()));
            } else {
                if (_drawingTopLine)
                    division = group.getStart();
                else
                    division = group.getStart() + group.getPixelSize();
            }
            
            // past the groups: continue from the end of the last group
        } else if (lastIndex > 0) {
            AssignmentGroup group = groups.get(lastIndex);
            division = (int) (group.getStart() + group.getPixelSize() + (i - groups.size()) * _logic.getScale());
        } else {
            division = 0;
        }

        return division;
    }

    @Override
    public AxisDivider getNextDivider() {
        if ( getPage() != null ) {
            List<AssignmentGroup> groups = getPage().getGroups();
    
            // use a separator divider if the group we're at is a separator
            if (_index < groups.size()) {
                AssignmentGroup group = groups.get(_index);
                if (group.getElementGroup() == NamedElementGroup.SEPARATOR) {
                    // Separator groups get a distinct divider, before the minor/major choice.
                    return new AxisDivider(5, 1);
                }
            }
        }
        
        if (_minorIndex == 0)
            return new AxisDivider(1, 1);
        else
            return new AxisDivider(1, 0);
    }

    @Override
    public Object getNextLabelObject() {
        AssignmentGroup currGroup = getNextAssignmentGroup();
        if (currGroup != null)
            return currGroup.getLabel();

        return null;
    }

    public AssignmentGroup getNextAssignmentGroup() {
        if (getPage() == null ) return null;
        if (_minorIndex > 0) {// if > 0, we're not at a group boundary
            return null;
        }

        List<AssignmentGroup> groups = getPage().getGroups();
        if (_index < groups.size()) {
            AssignmentGroup group = groups.get(_index);
            return group;
        }
        
        return null;
    }

    @Override
    public void reinit() {
    }

    @Override
    public boolean hasNextDivision() {
        if (getPage() == null) return false;
        // <= allows one extra division past the last group so its bottom line is drawn.
        if (_index <= getPage().getGroups().size())
            return true;

        return false;
    }

    @Override
    public boolean hasNextLabel() {
        if (getPage() == null) return false;
        if (_index < getPage().getGroups().size())
            return true;

        return false;
    }

    @Override
    public int getLabelStart() {
        if (getPage() == null) return 0;

        if (_index < getPage().getGroups().size()) {
            AssignmentGroup group = getPage().getGroups().get(_index);
            return group.getStart();
        }

        return getSize();
    }

    @Override
    public int getLabelEnd() {
        if (getPage() == null) return 0;

        // if within the report, return next division
        if (_index < getPage().getGroups().size()) {
            AssignmentGroup group = getPage().getGroups().get(_index);

            return group.getStart() + group.getPixelSize();

            // we have no labels or anything. Just return the size
        } else {
            return getSize();
        }
    }

    @Override
    public AxisLabelAlignment getLabelAlignment() {
        return AxisDisplayLogic.AxisLabelAlignment.CENTER;
    }

    @Override
    public int getSize() {
        return _logic.getSize();
    }

    @Override
    public AxisLogic<?> getLogic() {
        return _logic;
    }

}

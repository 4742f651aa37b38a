package com.drarator.aurora.model;

import com.drarator.aurora.model.elements.Activity;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.HashSet;
import java.util.Set;

/**
 * An extension of ElementsByDayModel for activities
 */
public class ActivitiesByDayModel extends ElementsByDayModel<Activity> {
    /**
     * An extension of ActivityFilter that only allows activities whose ID is in a given set
     */
    public static abstract class ActivityFilter_SetInclusion extends ActivityFilter {
        protected boolean _enforcePrimaryId;
        
        protected Identifier _primaryId;
        
        protected Set<Identifier> _idSet = new HashSet<Identifier>();
        
        /**
         * @param primaryId If enforcePrimaryInclusion is false, this field is ignored
         * @param enforcePrimaryInclusion If true, an overlap passes only if one of the two
         * activities has primaryId as its ID
         */
        public ActivityFilter_SetInclusion(Identifier primaryId, boolean enforcePrimaryInclusion) {
            _primaryId = primaryId;
            _enforcePrimaryId = enforcePrimaryInclusion;
        }
        
        @Override
        public boolean passesFilter(Activity act) {
            // Passes only when getId gives a non-null ID contained in _idSet; the set starts
            // empty, so nothing passes until subclasses fill it.
            Identifier idForAct = getId(act);
            if (idForAct == null) return false;
            if (_idSet.contains(idForAct)) {
                return true;
            } else {
                return false;
            }
        }
        
        /**
         * @return The ID to test to see if it is included
         */
        protected abstract Identifier getId(Activity act);
        
        @Override
        public boolean passesFilterForOverlap(Activity act1, Activity act2) {
            // Without primary enforcement, the inherited overlap rule applies unchanged.
            if (!_enforcePrimaryId) return super.passesFilterForOverlap(act1, act2);
            
            // Only act2 is checked against the set; act1 just has to supply the primary ID when
            // act2 does not. A null id1 leaves act2 alone to supply the primary ID.
            Identifier id1 = getId(act1);
            Identifier id2 = getId(act2);
            if (id2 == null) return false;
            if ((id1 != null && id1.equals(_primaryId)) || id2.equals(_primaryId)) {
                return passesFilter(act2);
            } else {
                return false;
            }
        }
    }
    
    public static abstract class ActivityFilter extends ElementsByDayModel.ElementFilter<Activity> {}
    
    public ActivitiesByDayModel(ShaiCalendar basisDate, int yearLength) {
        super(basisDate, yearLength);
    }
    
    public ActivitiesByDayModel() {
    }
    
    /**
     * Creates a new ActivitiesByDayModel with the same array size, basis, etc. as this model that contains only
     * daily buckets that the given filter passes
     */
    @Override
    public ActivitiesByDayModel createFilteredCopy(ElementFilter<Activity> filter) {
        // The cast holds because createElementsByDayModel is overridden to build
        // ActivitiesByDayModel instances.
        return (ActivitiesByDayModel) super.createFilteredCopy(filter);
    }
    
    @Override
    protected ActivitiesByDayModel createElementsByDayModel(ShaiCalendar basisDay, int size) {
        return new ActivitiesByDayModel(basisDay, size);
    }
}

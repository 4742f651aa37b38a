/*
 * Abstract base for constraints that relate a first and a second model element, exposing the type,
 * note, importance, group, active and bridging flags and an edit history, all stored in a
 * constraint property map. Static helpers treat a note as user text plus an optional internal
 * section wrapped in internal tags, which can itself hold an info part and a content part, and let
 * callers build, read and strip that section. History setters go through
 * getOrInitConstraintHistoryAsNeeded, so a history object is created only when a non-null value
 * arrives, and the attention counter, justification and motivation type take effect only when the
 * history is the extended subtype. Subclasses supply getRelationString.
 */
package com.drarator.aurora.model.elements;

import com.drarator.aurora.model.ObjectModel;
import com.drarator.aurora.model.PropertyMap;
import com.drarator.aurora.model.elements.properties.ConstraintHistory;
import com.drarator.aurora.model.elements.properties.ConstraintPropertyMap;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.boeing.model.elements.properties.BoeingConstraintHistory;

public abstract class Constraint extends Inheritable {

	public static final long serialVersionUID = 226827287527830223L;
	
    /**
     * Markers for the internal section of a note; getInternalComponent and addInternalComponent
     * read and write the text between them.
     */
    public static final String INTERNAL_NOTE_START = "<internal>";
    public static final String INTERNAL_NOTE_END = "</internal>";

    /**
     * Markers around the descriptive part inside the internal section, written by the two-argument
     * addInternalComponent and read by getInternalComponentNote.
     */
    public static final String INTERNAL_INFO_START = "<info>";
    public static final String INTERNAL_INFO_END = "</info>";
    
    /**
     * Markers around the content part inside the internal section, read back by
     * getInternalComponentContent.
     */
    public static final String INTERNAL_CONTENT_START = "<content>";
    public static final String INTERNAL_CONTENT_END = "</content>";
    
    public Constraint() {}
    
    public Constraint(boolean createProperties) {super(createProperties);}
    
    /**
     * For a string, extract the portion of the note that is displayed to the user for editing
     * @param note
     * @return
     */
    public static String getPublicNoteText(String note) {return getPublicNoteText(note, note);}
    
    /**
     * Remove the internal component found in the source note from the edit note.  The two strings may differ,
     * for example in the presence of a format transformation
     * @param editNote
     * @param internalsSourceNote
     * @return
     */
    public static String getPublicNoteText(String editNote, String internalsSourceNote)
    {
        // Takes the text between the first internal start and end tags of the source note, rewraps
        // it in those tags and removes every occurrence of that wrapped text from the edit note;
        // for "Fix bolt<internal>x</internal>" the result is "Fix bolt". If the source has no
        // complete internal section both steps yield null and the edit note is returned unchanged.
        String internals = getInternalComponent(internalsSourceNote);
        
        internals = addInternalComponent(internals);
        if (internals != null) {
        	editNote = editNote.replace(internals, "");
        }
        return editNote;
    }

    
    public static String getInternalComponent(String note) {
        return stripTags(note, INTERNAL_NOTE_START, INTERNAL_NOTE_END);
    }
    
    public static String addInternalComponent(String structuredComponent) {
        return tagString(structuredComponent, INTERNAL_NOTE_START, INTERNAL_NOTE_END);
    }
    
    /**
     * Concatenates start tag, text and end tag, so ("a", "<info>", "</info>") gives
     * "<info>a</info>"; a null text gives null rather than the bare tags.
     */
    public static String tagString(String text, String startTag, String endTag) {
    	if (text == null) {
    		return null;
    	}
        String taggedComponent = new StringBuilder(String.valueOf(startTag)).append(text).append(endTag).toString();
        return taggedComponent;
    }
    
    public static String stripTags(String text, String startTag, String endTag) {
    	if (text == null) {
    		return null;
    	}
    	// Uses the first occurrence of each tag, so only the first tagged section is returned; for
    	// "x<info>ab</info>y" the result is "ab", and a note lacking either tag gives null.
    	int startIndex = text.indexOf(startTag);
    	int endIndex = text.indexOf(endTag);
    	if (startIndex != -1 && endIndex != -1) {
    		String guts = text.substring(startIndex + startTag.length(), endIndex);
    		return guts;
    	} else {
    		return null;
    	}
    }
    
    public static String addInternalComponent(String internalComponentNote, String internalComponentContent) {
        // Builds the full nested form, so ("n", "c") gives
        // "<internal><info>n</info><content>c</content></internal>".
        String structuredInternalNote = tagString(internalComponentNote, INTERNAL_INFO_START, INTERNAL_INFO_END);
        String structuredInternalContent = tagString(internalComponentContent, INTERNAL_CONTENT_START, INTERNAL_CONTENT_END);
        String innards = new StringBuilder(String.valueOf(structuredInternalNote)).append(structuredInternalContent).toString();
        return addInternalComponent(innards);
    }
    
    public static String getInternalComponentNote(String note) {

    	if (note == null) {
    		return null;
    	}
    	String internals = getInternalComponent(note);
    	if (internals == null) {
    		internals = note;
    	}
    	// The info tags are searched in the whole note, so the part is found whether or not it
    	// sits inside an internal section.
    	return stripTags(note, INTERNAL_INFO_START, INTERNAL_INFO_END);
    }
    
    public static String getInternalComponentContent(String note) 
    {
    	if (note == null) {
    		return null;
    	}
    	String internals = getInternalComponent(note);
    	if (internals == null) {
    		internals = note;
    	}
    	// As with the note part, the content tags are searched across the entire note.
    	return stripTags(note, INTERNAL_CONTENT_START, INTERNAL_CONTENT_END);
    }
    
    /**
     * generate the appropriate POJO property map
     */
    @Override
    protected PropertyMap createPropertyMap()
    {
        return new ConstraintPropertyMap();
    }
    
    /**
     * Make sure we have the appropriate property object
     * @param properties
     * @return
     */
    @Override
    protected boolean isCorrectType(PropertyMap properties)
    {
        return properties instanceof ConstraintPropertyMap;
    }
    
    @Override
    public ConstraintPropertyMap getProperties() {
        return (ConstraintPropertyMap)_properties;
    }
    
    /**
     * Add standard properties to the property map 
     */
    @Override
    protected void addProperties()
    {
        super.addProperties();
    }

	public Constraint(Identifier id) {
		super(id);
	}

	public Constraint(Identifier id, ObjectModel om) {
		super(id, om);
	}

	public Constraint(Identifier id, PropertyMap propMap) {
		super(id, propMap);
	}

    public String getConstraintType()
    {
        return getProperties().getConstraintType();
    }
    
    public void setConstraintType(String type)
    {
        getProperties().setConstraintType(type);
    }
    
    public String getNote() 
    {
        return getProperties().getNote();
    }
    
    public void setNote(String note)
    {
        getProperties().setNote(note);
    }
    
    public Double getImportance()
    {
        return getProperties().getImportance();
    }
    
    public void setImportance(Double importance)
    {
        getProperties().setImportance(importance);
    }
    
	 public boolean isBridgingConstraint()
	    {
	        return getProperties().isBridgingConstraint();
	    }

	    public void setIsBridgingConstraint(boolean bridgingConstraint)
	    {
	        getProperties().setIsBridgingConstraint(bridgingConstraint);
	    }
	    
    public boolean isActive() 
    {
        return getProperties().isActive();
    }
    
    public void setActive(boolean active) 
    {
        getProperties().setActive(active);
    }
    
    public Identifier getFirstElement()
    {
        return getProperties().getFirstElement();
    }
    
    public void setFirstElement(Identifier id)
    {
        getProperties().setFirstElement(id);
    }
    
    public Identifier getSecondElement()
    {
        return getProperties().getSecondElement();
    }
    
    public void setSecondElement(Identifier id)
    {
        getProperties().setSecondElement(id);
    }
    
    /**
     * Returns the second element when the given id equals the first, and the first element
     * otherwise, including when the id matches neither; null while the first element is unset.
     */
    public Identifier getOtherElement(Identifier id)
    {
        if (getFirstElement() == null) // first element may not be set yet
        {
            return null;
        }
        return getFirstElement().equals(id) ? getSecondElement() : getFirstElement();
    }
    
    /**
     * Set the constraint group this constraint belongs to
     * @param id
     */
    public void setConstraintGroup(Identifier id)
    {
        getProperties().setConstraintGroup(id);
    }
    
    /**
     * Retrieve the constraint group this constraint belongs to
     * @return
     */
    public Identifier getConstraintGroup()
    {
        return getProperties().getConstraintGroup();
    }

    
    public void setLastUpdatedBy(String lastUpdatedBy) {
    	// A null name creates no history; if one already exists it is updated with null, and if
    	// none exists nothing is stored.
    	ConstraintHistory history = getOrInitConstraintHistoryAsNeeded(lastUpdatedBy);
		if (history != null) {
	    	history.setLastUpdatedBy(lastUpdatedBy);
		}
    }
    
    public String getLastUpdatedBy() {
    	// Reads without creating, so a constraint with no history reports null for every history
    	// field.
    	ConstraintHistory history = getProperties().getConstraintHistory();
    	if (history == null) {
    		return null;
    	}
		return history.getLastUpdatedBy();
    }
    
    public void setLastReviewedBy(String lastReviewedBy) {
    	ConstraintHistory history = getOrInitConstraintHistoryAsNeeded(lastReviewedBy);
    	if (history != null) {
    		history.setLastReviewedBy(lastReviewedBy);
    	}
    }
    
    public String getLastReviewedBy() {
    	ConstraintHistory history = getProperties().getConstraintHistory();
    	if (history == null) {
    		return null;
    	}
    	return history.getLastReviewedBy();
    }
    
    public void setLastUpdatedOn(ShaiCalendar lastUpdatedOn) {
    	ConstraintHistory history = getOrInitConstraintHistoryAsNeeded(lastUpdatedOn);
    	if (history != null) {
    		history.setLastUpdatedOn(lastUpdatedOn);
    	}
    }
    
    public ShaiCalendar getLastUpdatedOn() {
    	ConstraintHistory history = getProperties().getConstraintHistory();
    	if (history == null) {
    		return null;
    	}
    	return history.getLastUpdatedOn();
    }
    
    public void setLastReviewedOn(ShaiCalendar lastReviewedOn) {
    	ConstraintHistory history = getOrInitConstraintHistoryAsNeeded(lastReviewedOn);
    	if (history != null) {
    		history.setLastReviewedOn(lastReviewedOn);
    	}
    }
    
    public ShaiCalendar getLastReviewedOn() {
    	ConstraintHistory history = getProperties().getConstraintHistory();
    	if (history == null) {
    		return null;
    	}
    	return history.getLastReviewedOn();
    }
    
    public void setAttentionCounter(Integer attentionCounter) {
    	ConstraintHistory history = getOrInitConstraintHistoryAsNeeded(attentionCounter);
    	// Only the extended history subtype carries this counter; on a plain history the call has
    	// no effect.
    	if (history != null && history instanceof BoeingConstraintHistory) {
    		// The null test on the original argument already ran in
    		// getOrInitConstraintHistoryAsNeeded, so passing null never creates a history, but on
    		// an existing one it resets the counter to 0.
    		if (attentionCounter == null) {
    			attentionCounter = 0;
    		}
    		((BoeingConstraintHistory)history).setAttentionCounter(attentionCounter);
    	}
    }
    
    public Integer getAttentionCounter() {
    	ConstraintHistory history = getProperties().getConstraintHistory();
    	// Null both when no history exists and when the history is the plain type without these
    	// extra fields.
    	if (history == null || !(history instanceof BoeingConstraintHistory)) {
    		return null;
    	}
    	BoeingConstraintHistory boeingHistory = (BoeingConstraintHistory) history;
    	return boeingHistory.getAttentionCounter();
    }
    
    public void setJustification(String justification) {
    	ConstraintHistory history = getOrInitConstraintHistoryAsNeeded(justification);
    	// Like the attention counter, the justification and the motivation type are stored only on
    	// the extended history subtype.
    	if (history != null && history instanceof BoeingConstraintHistory) {
    		((BoeingConstraintHistory)history).setJustification(justification);
    	}
    }
    
    public String getJustification() {
    	ConstraintHistory history = getProperties().getConstraintHistory();
    	if (history == null || !(history instanceof BoeingConstraintHistory)) {
    		return null;
    	}
    	BoeingConstraintHistory boeingHistory = (BoeingConstraintHistory) history;
    	return boeingHistory.getJustification();
    }
    
    public void setMotivationType(String motivationType) {
    	ConstraintHistory history = getOrInitConstraintHistoryAsNeeded(motivationType);
    	if (history != null && history instanceof BoeingConstraintHistory) {
    		((BoeingConstraintHistory)history).setType(motivationType);
    	}
    }
    
    public String getMotivationType() {
    	ConstraintHistory history = getProperties().getConstraintHistory();
    	if (history == null || !(history instanceof BoeingConstraintHistory)) {
    		return null;
    	}
    	BoeingConstraintHistory boeingHistory = (BoeingConstraintHistory) history;
    	return boeingHistory.getType();
    }
    
    /**
     * Get the constraint history, creating one as needed if we have something to actually put in it
     * @param inVal
     */
	protected ConstraintHistory getOrInitConstraintHistoryAsNeeded(Object inVal) {
		// Only a non-null value triggers creation, so constraints whose history setters were only
		// ever given null keep no empty history object; the returned history may still be null.
		if (inVal != null) {
			getProperties().initConstraintHistoryIfNeeded();
		}
		ConstraintHistory history = getProperties().getConstraintHistory();
		return history;
	}
    
    /**
     * Label describing how the two elements are related; each concrete constraint defines its own.
     */
    public abstract String getRelationString();
}

package com.drarator.aurora.ui.view.filedialog;

import com.drarator.aurora.filing.filer.FileInfo;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.boeing.model.elements.properties.CsLn;

import java.io.File;
import java.util.Iterator;
import java.util.Set;

import javax.swing.filechooser.FileFilter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class defines a filter which, on top of a base filter, accepts files whose FileInfo object
 * matches all specified fields.
 * <p>
 * A null field value just means to ignore checking for this field. If all fields are null then this
 * will accept every File the base filter accepts.
 * 
 * If the <code> modifiedAfter </code> or <code> modifiedBefore </code> are inserted, then this
 * filter also ensures the
 * last saved time stored in the file's FileInfo is after the given modifiedAfter
 * and/or before the given modifiedBefore dates.
 */
public class InfoBasedFileFilter extends FileFilter {
    private static final Logger logger = LoggerFactory.getLogger(InfoBasedFileFilter.class);

    /**
     * The class-filtering base we are duplicating all filters on top of.
     */
    protected FileFilter baseFilter;

    /**
     * These fields mimic the corresponding field in the {@linkplain FileInfo} object; see this
     * class for explanations.
     */
    protected String name, description, program, controlStation, lineNumber, status, type;

    /**
     * The lower bound on the last saved time of the file if
     * set; null if we want to ignore checking for this.
     */
    protected ShaiCalendar modifiedAfter;

    /**
     * The upper bound on the last saved time of the file if
     * set; null if we want to ignore checking for this.
     */
    protected ShaiCalendar modifiedBefore;

    /**
     * A null argument disables that check. baseFilter is called unconditionally in accept(File),
     * so it must be non-null there.
     */
    public InfoBasedFileFilter(FileFilter baseFilter, String targetName, String targetDescription,
                               String targetProgram, ShaiCalendar targetModifiedAfter, ShaiCalendar targetModifiedBefore,
                               String targetControlStation, String targetLineNumber, String targetStatus,
                               String targetType) {

        this.baseFilter = baseFilter;
        this.name = targetName;
        this.description = targetDescription;
        this.program = targetProgram;
        this.modifiedAfter = targetModifiedAfter;
        this.modifiedBefore = targetModifiedBefore;
        controlStation = targetControlStation;
        lineNumber = targetLineNumber;
        status = targetStatus;
        type = targetType;
    }

    @Override
    public int hashCode() {
        // Built from the same nine fields as equals and excludes baseFilter, so equal filters hash
        // alike.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((controlStation == null) ? 0 : controlStation.hashCode());
        result = prime * result + ((description == null) ? 0 : description.hashCode());
        result = prime * result + ((lineNumber == null) ? 0 : lineNumber.hashCode());
        result = prime * result + ((modifiedAfter == null) ? 0 : modifiedAfter.hashCode());
        result = prime * result + ((modifiedBefore == null) ? 0 : modifiedBefore.hashCode());
        result = prime * result + ((name == null) ? 0 : name.hashCode());
        result = prime * result + ((program == null) ? 0 : program.hashCode());
        result = prime * result + ((status == null) ? 0 : status.hashCode());
        result = prime * result + ((type == null) ? 0 : type.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        // Filters that differ only in their base filter compare equal.
        if ( !(obj instanceof InfoBasedFileFilter) ) return false;
        InfoBasedFileFilter other = (InfoBasedFileFilter)obj;

        //the base filter is not part of the comparison

        if (name == null) {
            if (other.name != null) return false;
        } else if (!name.equals(other.name)) return false;

        if (description == null) {
            if (other.description != null) return false;
        } else if (!description.equals(other.description)) return false;

        if (program == null) {
            if (other.program != null) return false;
        } else if (!program.equals(other.program)) return false;

        if (modifiedAfter == null) {
            if (other.modifiedAfter != null) return false;
        } else if (!modifiedAfter.equals(other.modifiedAfter)) return false;

        if (modifiedBefore == null) {
            if (other.modifiedBefore != null) return false;
        } else if (!modifiedBefore.equals(other.modifiedBefore)) return false;

        if ( controlStation == null ) {
            if ( other.controlStation != null ) return false;
        } else if( !controlStation.equals(other.controlStation) ) return false;

        if ( lineNumber == null ) {
            if ( other.lineNumber != null ) return false;
        } else if( !lineNumber.equals(other.lineNumber) ) return false;

        if ( status == null ) {
            if ( other.status != null ) return false;
        } else if( !status.equals(other.status) ) return false;

        if ( type == null ) {
            if ( other.type != null ) return false;
        } else if( !type.equals(other.type) ) return false;

        return true;
    }

    /**
     * True only when all nine criteria are null, in which case only the base filter decides.
     */
    public boolean doesNotFilterFurther() {
        if ( name == null && description == null && program == null && modifiedAfter == null && modifiedBefore == null &&
                controlStation == null && lineNumber == null && status == null && type == null )
            return true;
        else
            return false;
    }

    /**
     * Returns true if this filter needs the info object corresponding to each file, and false otherwise.
     * 
     * @return See Javadoc above.
     */
    private boolean requiresFileInfoLoad() {
        // name is left out because it is matched against the file name, which needs no FileInfo.
        if ( description == null && program == null && modifiedAfter == null && modifiedBefore == null && 
                controlStation == null && lineNumber == null && status == null && type == null )
            return false;
        else
            return true;
    }

    @Override
    public boolean accept(File f) {
        // The base filter always runs first. Directories it accepts are kept regardless of the
        // other criteria, so they stay visible for browsing.
        if ( !baseFilter.accept(f) ) return false;

        if ( f.isDirectory() ) return true;

        if ( doesNotFilterFurther() ) return true;

        // The name check compares only the file name, so it runs before any archive is opened and
        // can reject a file cheaply.
        if ( !correctName( f.getName() ) ) return false;

        if ( requiresFileInfoLoad() ) {
            // Each call opens the file as an archive. Unreadable or unconvertible files load as
            // null and are rejected by accept(FileInfo).
            FileInfo info = FileInfoLoader.loadFileInfo(f);
            return accept(info);
        } else {
            return true;
        }
    }

    public boolean accept(FileInfo info) {
        // A file whose info could not be loaded never passes.
        if ( info == null ) return false;

        if ( !(correctDescription(info) && correctProgram(info) && correctModifiedAfter(info) && 
                correctModifiedBefore(info) && correctControlStation(info) && correctLineNumber(info) && 
                correctStatus(info) && correctType(info) ) ) return false;

        return true;
    }

    /**
     * Returns true if the given file info has a csln matching our control station, or we have none to start with.
     * 
     * @param info The file to check for a our control station being filtered by.
     * @return see javadoc above.
     */
    protected boolean correctControlStation(FileInfo info) {
        if ( controlStation == null ) return true;

        Set<CsLn> cslns = info.getControlStationLineNumbers().keySet();
        if ( cslns == null || cslns.isEmpty() ) return false;
        for ( CsLn csln : cslns ) {
            // Null pairs are skipped here; a file passes as soon as any one pair matches.
            if ( csln == null ) {
                logger.warn("Skipping null control station - line number pair");
                continue;
            }

            String cs = csln.getControlStation();

            // Control station is an exact, case-sensitive match, unlike name, description and
            // program, which use case-insensitive substring matching.
            if ( cs != null && this.controlStation.equals(cs) ) return true;
        }

        return false;
    }

    /**
     * Returns true if the given file info has a csln matching our line number, or we have none to start with.
     * 
     * @param info The file to check for a our line number being filtered by.
     * @return see javadoc above.
     */
    protected boolean correctLineNumber(FileInfo info) {
        if ( lineNumber == null ) return true;

        Set<CsLn> cslns = info.getControlStationLineNumbers().keySet();
        if ( cslns == null || cslns.isEmpty() ) return false;
        for ( CsLn csln : cslns ) {
            Integer ln = csln.getSecond();

            // Matches the text of the integer exactly, so a line number of 42 matches "42" but not
            // "042" or " 42".
            if ( ln != null && this.lineNumber.equals( ln.toString()) ) return true;
        }

        return false;
    }

    /**
     * Returns true if the given file info was saved before the given modified before time, if set.
     * 
     * @param info The file to check for a modified time constraint.
     * @return see javadoc above.
     */
    protected boolean correctModifiedBefore(FileInfo info) {
        // The bound is exclusive: a last saved time equal to modifiedBefore fails.
        if ( modifiedBefore != null && !modifiedBefore.getTime().after( info.getLastSavedTime() ) ) return false;

        return true;
    }

    /**
     * Returns true if the given file info was saved after the given modified after time, if set.
     * 
     * @param info The file to check for a modified time constraint.
     * @return see javadoc above.
     */
    protected boolean correctModifiedAfter(FileInfo info) {
        // The bound is exclusive: a last saved time equal to modifiedAfter fails.
        if ( modifiedAfter != null && !modifiedAfter.getTime().before( info.getLastSavedTime() ) ) return false;

        return true;
    }

    /**
     * Returns true if the given file info has a description containing ours, ignoring case.
     * 
     * @param info The file to check
     * @return see javadoc above.
     */
    protected boolean correctDescription(FileInfo info) {
        if ( this.description == null ) return true;
        String descToCheck = info.getDescription();

        if ( descToCheck == null ) return false;

        // Case-insensitive substring test, so "plan" matches "Flight PLAN 2". An empty filter
        // string matches any non-null description.
        return descToCheck.toUpperCase().contains( this.description.toUpperCase() );
    }

    /**
     * Returns true if the given name contains our name, IGNORING CASE.
     * <p>
     * The assumption here is that this method is only called for a File that does not isDirectory.
     * 
     * @param nameToCheck The filename to check for this.name existence.
     * @return see javadoc above.
     */
    protected boolean correctName(String nameToCheck) {
        if ( name == null ) return true;

        if ( nameToCheck == null ) return false;

        return nameToCheck.toUpperCase().contains( this.name.toUpperCase() );
    }

    /**
     * Returns true if the given file info has a program containing ours, ignoring case.
     * 
     * @param info The file to check
     * @return see javadoc above.
     */
    protected boolean correctProgram(FileInfo info) {
        if ( this.program == null ) return true;
        String programToCheck = info.getProgram();

        if ( programToCheck == null ) return false;

        return programToCheck.toUpperCase().contains( this.program.toUpperCase() );
    }

    protected boolean correctStatus(FileInfo info) {
        // Status must equal the stored value exactly, including case.
        if ( status == null || status.equals( info.getFileStatus() ) )
            return true;
        else
            return false;
    }

    protected boolean correctType(FileInfo info) {
        // Type must equal the stored value exactly, including case.
        if ( type == null || type.equals(info.getFileType() ) )
            return true;
        else
            return false;
    }

    @Override
    public String getDescription() {
        // Parts appear in a fixed order, each followed by a space, with the base filter's
        // description appended last.
        StringBuilder desc = new StringBuilder();

        if ( name != null ) {
            desc.append("Name: ");
            desc.append(name);
            desc.append(" ");
        }

        if ( description != null ) {
            desc.append("Description: ");
            desc.append(description);
            desc.append(" ");
        }

        if ( program != null ) {
            desc.append("Program: ");
            desc.append(program);
            desc.append(" ");
        }

        if ( controlStation != null ) {
            desc.append("CS: ");
            desc.append(controlStation);
            desc.append(" ");
        }

        if ( lineNumber != null ) {
            desc.append("LN: ");
            desc.append(lineNumber);
            desc.append(" ");
        }

        if ( status != null ) {
            desc.append("Status: ");
            desc.append(status);
            desc.append(" ");
        }

        if ( type != null ) {
            desc.append("Type: ");
            desc.append(type);
            desc.append(" ");
        }

        if ( modifiedAfter != null ) {
            desc.append("After: ");
            desc.append( modifiedAfter.getFormattedDate() );
            desc.append(" ");
        }

        if ( modifiedBefore != null ) {
            desc.append("Before: ");
            desc.append( modifiedBefore.getFormattedDate() );
            desc.append(" ");
        }

        if ( baseFilter != null ) desc.append( baseFilter.getDescription() );

        return desc.toString();
    }

    /**
     * Changes hashCode and equals, so a filter already held in a hash-based collection may no
     * longer be found after this call.
     */
    public void setProgram(String program) {
        this.program = program;
    }
}

/*
 * Holds the answer to a yes/no/cancel choice as two flags, with cancel derived rather than stored.
 * The constructor rejects both flags true, so at most one holds and each instance maps to exactly
 * one of the three answers.
 */
package priritec.gui.utility;

/**
 * This class represents the Yes/No/Cancel selection buttons of a "Yes? No? Cancel?" dialog box.
 */
public final class YesNoCancelSelection {

    // ------------------------------------------------
    // INSTANCE VARIABLES ---------------------------------
    // ------------------------------------------------
    private boolean noSelected = true;
    private boolean yesSelected = false;

    // ------------------------------------------------
    // CONSTRUCTOR ---------------------------------
    // ------------------------------------------------
    public YesNoCancelSelection(boolean isYesSelected, boolean isNoSelected) {
        super();

        // Both false is allowed and is how cancel is expressed; for example, (false, false) makes
        // isCancelSelected return true.
        if (isYesSelected && isNoSelected) {
            throw new IllegalArgumentException(
                "Yes-Selected and No-Selected cannot both be true.");
        }
        this.noSelected = isNoSelected;
        this.yesSelected = isYesSelected;
    }

    // ------------------------------------------------
    // PUBLIC METHODS ------------------------------------
    // ------------------------------------------------

    public boolean isCancelSelected() {
        // Cancel has no field of its own: it is true only when neither yes nor no was set.
        if (!this.isNoSelected() && !this.isYesSelected()) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isNoSelected() {
        return this.noSelected;
    }

    public boolean isYesSelected() {
        return this.yesSelected;
    }

    @Override
    public String toString() {
        // The output is the class name plus one word; for example, (false, true) gives "... [No]".
        return new StringBuilder(getClass().getName()).append(" [").
            append(isYesSelected() ? "Yes" : (isNoSelected() ? "No" : "Cancel"))
            .append("]").
            toString();
    }
}

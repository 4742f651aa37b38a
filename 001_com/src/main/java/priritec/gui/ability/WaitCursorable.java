package priritec.gui.ability;

/** Capacité d'afficher un curseur souris signifiant une attente.
  */

public interface WaitCursorable {
    
/**
 * Restores the normal mouse cursor once waiting is over.
 */
public void setDefaultCursor ();

/**
 * Shows the waiting cursor; pair with setDefaultCursor so the cursor does not stay in the wait
 * state.
 */
public void setWaitCursor ();
}

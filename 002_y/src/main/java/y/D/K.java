package y.D;

/**
 * An editor of a single option item ({@link AA}). Besides its value it keeps whether the value is
 * undefined and whether the editor is enabled; it can take changes of the item at once (auto adopt)
 * and write its changes to the item at once (auto commit).
 */
public interface K extends p {
  /** Returns the item this editor edits. */
  AA Č();

  /** Returns the value shown by this editor. */
  Object Ď();

  /** Sets the value shown by this editor. */
  void ā(Object value);

  /** Returns whether the value of this editor is undefined. */
  boolean ĉ();

  /** Sets whether the value of this editor is undefined. */
  void Ă(boolean undefined);

  /** Returns whether this editor is enabled. */
  boolean Ċ();

  /** Sets whether this editor is enabled. */
  void ă(boolean enabled);

  /** Returns whether this editor takes the changes of its item at once. */
  boolean ċ();

  /** Sets whether this editor takes the changes of its item at once. */
  void Ą(boolean autoAdopt);

  /** Returns whether this editor writes its changes to its item at once. */
  boolean č();

  /** Sets whether this editor writes its changes to its item at once. */
  void ā(boolean autoCommit);
}

package y.G.C.A;

import java.util.List;

/**
 * A partition that reports the life cycle of its cells to listeners.
 */
public interface JA {
  /**
   * Adds a listener.
   */
  void ā(A_2 listener);

  /**
   * Removes a listener.
   */
  void Ă(A_2 listener);

  /**
   * Is told about the cells of a partition as they are created, subdivided and finished.
   */
  interface A_2 {
    /**
     * A new cell has been created.
     */
    void ā(e cell);

    /**
     * The given cell has been subdivided into the given new cells.
     */
    void ā(e cell, List newCells);

    /**
     * The given cell is final: it will not be subdivided any more.
     */
    void Ă(e cell);

    /**
     * The given cell is about to be subdivided or dropped.
     */
    void ă(e cell);
  }
}

package y.G.O;

import java.util.Arrays;

/**
 * The extent of a subtree on one side, row by row: for each row the outermost cell of the subtree
 * there, or {@link Integer#MAX_VALUE} for a row the subtree does not reach.
 */
class Profile {
   private int[] values;

   /** Creates a profile of the given number of rows, all of them empty. */
   Profile(int rows) {
      // A negative row count gives an empty profile instead of throwing.
      this.values = new int[Math.max(0, rows)];
      Arrays.fill(this.values, Integer.MAX_VALUE);
   }

   /** Returns the number of rows. */
   int size() {
      return this.values.length;
   }

   /** Returns the value of the row, {@link Integer#MAX_VALUE} for an empty row or one out of range. */
   int at(int row) {
      // Rows out of range read as empty, so callers need no bounds check.
      return row >= 0 && row < this.values.length ? this.values[row] : Integer.MAX_VALUE;
   }

   /** Sets the value of the row, adding empty rows as needed. */
   void set(int row, int value) {
      // Setting row 5 of a 3-row profile grows it to 6 rows, and rows 3 and 4 become empty; a
      // negative row throws.
      if (row >= this.values.length) {
         int oldLength = this.values.length;
         this.values = Arrays.copyOf(this.values, row + 1);
         Arrays.fill(this.values, oldLength, this.values.length, Integer.MAX_VALUE);
      }
      this.values[row] = value;
   }
}

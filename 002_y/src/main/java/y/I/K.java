/*
 * Holds an immutable width and height pair, counts two instances as equal only when both values
 * match exactly, and orders them by width first with height breaking ties.
 */
package y.I;

public class K implements Comparable {
    public final double ʴ;
    public final double ʳ;

    /**
     * Constructor.
     * @param width the width
     * @param height the height
     */
    public K(double width, double height) {
        super();
        ʴ = width;
        ʳ = height;
    }

    public final double ƿ() {
        return ʴ;
    }

    public final double ǀ() {
        return ʳ;
    }

    public boolean equals(Object o) {
        if(this == o) {
            return true;
        }
        if(!(o instanceof K)) {
            return false;
        }
        K k = (K) o;
        return k.ʴ == ʴ &&
                k.ʳ == ʳ;
    }

    public int hashCode() {
        // Shifting the width bits left by one before the XOR makes the hash depend on which value
        // is the width, so (1,2) and (2,1) do not get the same value as they would with a plain
        // XOR; the last step folds the high 32 bits into the int.
        long v = Double.doubleToLongBits(ʴ) << 1 ^ Double.doubleToLongBits(ʳ);
        return (int)(v ^ v >> 32);
    }

    public String toString() {
        return "W: " + ʴ + " H: " + ʳ;
    }

    public int compareTo(Object o) {
        // The cast throws ClassCastException for anything that is not a K; a negative result means
        // this width is smaller, or the widths tie and this height is smaller.
        K s = (K) o;
        if(this.equals(s)) {
            return 0;
        } else {
            if(s.ʴ > ʴ) {
                return -1;
            } else if(s.ʴ < ʴ) {
                return 1;
            } else {
                // widths are equal
                if(s.ʳ > ʳ) {
                    return -1;
                } else if(s.ʳ < ʳ) {
                    return 1;
                } else {
                    // objects are not equal, but equal in width and height
                    return 0;
                }
            }
        }
    }
}

package y.G.Q.A;

import y.A.J;

/**
 * Decides for which edges the room their labels need along a channel is kept free beyond the
 * ends of their segment.
 */
public interface BB {
   /**
    * Whether the room of the labels of the given edge is kept free along its channel.
    */
   boolean ā(J edge, l data);
}

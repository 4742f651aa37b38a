/*
 * Reverses each selected edge of the current graph and leaves unselected edges unchanged. For
 * every selected edge it calls graph.Ą on the edge, rebuilds the bends in reverse order and swaps
 * the source and target ports. Č().Ř() is called once after the loop.
 */
package A.A.A.A;

import y.A.X;
import y.B.j;
import y.J.KA;
import y.J.W;
import y.J.gA;
import y.J.Port;
import y.J.y_2;

/**
 *    Reverses all the selected edges.
 *    Makes the source target and the target source.
 */
public class ReverseSelectedEdgesAction extends j{
    private static final String REVERSE_SELECTED_EDGES_KEY = "REVERSE_SELECTED_EDGES";
    
    public ReverseSelectedEdgesAction() {
        super(REVERSE_SELECTED_EDGES_KEY);
    }
    
    public void doLayout() {
		boolean b = O.Ĉ;
        gA graph = Č();
        X edges = graph.ą();
        loop:
        for(;edges.ă();edges.Ă()) {
            y_2 yedge = graph.ę(edges.ċ());
            if(!yedge.isSelected()) {
                continue loop;
            }
            graph.Ą(edges.ċ());
            W bends = new W(yedge.bends());
            yedge.clearBends();
            KA it = bends.Ɯ();
            it.ā();
            // append the bends in reverse order
            while(it.ă()) {
                yedge.appendBend(it.Č().getX(), it.Č().getY());
                it.ć();
				if(b) {
					break;
				}
            }
            // The source port is saved before it is overwritten; without that, both ends would get
            // the old target port.
            Port sourcePort = yedge.getSourcePort();
            yedge.setSourcePort(yedge.getTargetPort());
            yedge.setTargetPort(sourcePort);
			if(b) {
				break;
			}
        }
        Č().Ř();
    }
}

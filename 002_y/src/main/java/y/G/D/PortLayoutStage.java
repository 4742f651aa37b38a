/*
 * For each edge whose recorded info names a different end node than the graph has, it keeps the
 * bends inside that end's node box and re-routes the edge ends. Each changed end then gets a new
 * port point, which is marked in two of four EdgeOverlay wrappers that are registered only when
 * such edges exist. commit must run afterwards to restore or remove those graph keys.
 */
package y.G.D;

import java.util.ArrayList;
import java.util.Iterator;

import y.G.O_2;
import y.G.Q_2;
import y.G.XA;
import y.G.ZA;
import y.G.mA;
import y.G.y_2;

class PortLayoutStage extends XA
{
	private final P ports;
	private final y.A.M edgeInfo;
	private ArrayList wrappers;

	PortLayoutStage(y_2 layouter,P ports,y.A.M edgeInfo) {
		super(layouter);
		this.ports = ports;
		this.edgeInfo = edgeInfo;
	}

	public boolean ā(mA graph)
	{
		return true;
	}

	public void Ă(mA graph)
	{
		y.A.A_2 edges = new y.A.A_2();
		for(y.A.X exe = graph.ą(); exe.ă(); exe.Ă())
		{
			y.A.J edge = exe.ċ();
			j.A_2 info = (j.A_2)edgeInfo.Ą(edge);
			if(info != null)
			{
				// Bends are collected before fixEnds runs for the same edge.
				if(info.ā != edge.source() || info.Ă != edge.target())
				{
					if(info.ā != edge.source())
						info.ă = computeBends(graph,edge,info.ā,true);
					if(info.Ă != edge.target())
						info.Ą = computeBends(graph,edge,info.Ă,false);
					fixEnds(graph,edge,info.ā != edge.source(),info.Ă != edge.target());
					edges.add(edge);
				}
			}
		}

		if(!edges.isEmpty())   //do we have any rewired edges?
		{
			EdgeOverlay pa1x = createOverlay(graph,O_2.ㄐ);
			EdgeOverlay pa1y = createOverlay(graph,O_2.ㄑ);
			EdgeOverlay pa2x = createOverlay(graph,O_2.ㄓ);
			EdgeOverlay pa2y = createOverlay(graph,O_2.ㄒ);

			for(y.A.X exe = edges.ƕ(); exe.ă(); exe.Ă())
			{
				y.A.J edge = exe.ċ();
				j.A_2 info = (j.A_2)edgeInfo.Ą(edge);
				if(info.ā != edge.source())		//setup rewired edges and mark them as changed
				{
					ports.Ă(edge).setSource(portPoint(graph,edge,true));
					pa1x.Ă(edge,new Object());
					pa1y.Ă(edge,new Object());
				}
				if(info.Ă  != edge.target())
				{
					ports.Ă(edge).setTarget(portPoint(graph,edge,false));
					pa2x.Ă(edge,new Object());
					pa2y.Ă(edge,new Object());
				}
			}
		}
		Ɓ(graph);
	}

	private static void fixEnds(mA graph,y.A.J edge,boolean check1,boolean check2)
	{
		// When both ends changed, ZA.Ą handles the edge and the one-sided branches are skipped.
		if(check1 && check2) //both ends fixed?
		{
			ZA.Ą(graph,edge);
			return;
		}
		if(check1)   //only fix source?
		{
			y.I.O targetPort = graph.Đ(edge);
			// The unchanged end is passed as a zero-size box at its port point.
			y.I.M b_2 = new y.I.M(targetPort.ā(),targetPort.Ă(),0.0d,0.0d);
			setPath(graph,edge,graph.Ď(edge.source()),b_2);
		}
		if(check2)  //only fix target?
		{
			y.I.O sourcePort = graph.Ĕ(edge);
			y.I.M b_2 = new y.I.M(sourcePort.ā(),sourcePort.Ă(),0.0d,0.0d);
			setPath(graph,edge,b_2,graph.Ď(edge.target()));
		}
	}

	private static void setPath(mA graph,y.A.J edge,y.I.M b1,y.I.M b2)
	{
		//patch up edge to new nodes
		y.I.R epl = ZA.ā(graph.ĕ(edge),b1,b2);
		// A result with Ċ() of 0 is not written back, leaving the edge's path as it was.
		if(epl.Ċ() > 0)
			graph.ā(edge,epl);
	}

	private EdgeOverlay createOverlay(mA graph,Object name)
	{
		if(wrappers == null)
			wrappers = new ArrayList();
		EdgeOverlay paO = new EdgeOverlay(graph,name);
		graph.ā(name,paO);
		wrappers.add(paO);
		return paO;
	}

	void commit()
	{
		// Returns at once if Ă created no overlays; clearing the list afterwards makes a second
		// call do nothing.
		if(wrappers == null)
			return;
		for(Iterator it = wrappers.iterator(); it.hasNext();)
		{
			EdgeOverlay paO = (EdgeOverlay)it.next();
			paO.commit();
		}
		wrappers = null;
	}

	private Q_2 portPoint(mA graph,y.A.J edge,boolean isSource)
	{
		y.I.O end = isSource ? graph.Ĕ(edge) : graph.Đ(edge);
		y.A.V node = isSource ? edge.source() : edge.target();
		//side of the node box the port lies on
		int cpl = O.Ă(graph.Ď(node),end);
		// end is reused, so the side comes from Ĕ/Đ while the returned coordinates come from ď/Ė.
		end = isSource ? graph.ď(edge) : graph.Ė(edge);
		return Q_2.ā(end.ā(),end.Ă(),cpl);
	}

	private y.A.b computeBends(mA graph,y.A.J edge,y.A.V v,boolean isSource)
	{
		//copy relevant bends
		y.I.M b = graph.Ď(isSource ? edge.source() : edge.target());
		y.A.b b2 = graph.č(edge);
		if(!isSource) b2.Ɖ();
		y.A.b bd = null;
		double x = graph.Ė(v);
		double y = graph.ď(v);
		for(Iterator it = b2.iterator(); it.hasNext();)
		{
			y.I.O t = (y.I.O)it.next();
			if(contains(b,t))
			{
				if(bd == null) bd = new y.A.b();
				bd.add(new y.I.O(t.ā() - x,t.Ă() - y));
			}
			else
				break;
		}
		return bd;
	}

	private static boolean contains(y.I.M b,y.I.O p)
	{
		// Bounds are inclusive, e.g. with ʵ 0 and ʴ 10, an ā of 10 is still inside.
		return p.ā >= b.ʵ && p.ā - b.ʵ <= b.ʴ &&
			p.Ą >= b.ʷ && p.Ą - b.ʷ <= b.ʳ;
	}

	/**
	 * Reads fall back to the value registered earlier under the key when the overlay has none.
	 * Writes only reach the overlay, so the earlier values stay unchanged.
	 */
	private static class EdgeOverlay extends y.E.D_2
	{
		private y.A.E owner;
		private Object key;
		private y.A.M overlay;
		private y.A.L original;

		EdgeOverlay(y.A.E owner,Object key) {
			this.owner = owner;
			this.key = key;
			this.original = owner.Ă(key);
			this.overlay = y.E.g.Ă();
		}

		void commit() {
			if(original != null) {
				owner.ā(key,original);
			} else {
				owner.ą(key);
			}
		}

		public Object Ą(Object edge) {
			if(original != null) {
				Object overlay1 = overlay.Ą(edge);
				return overlay1 != null ? overlay1 : original.Ą(edge);
			} else {
				return overlay.Ą(edge);
			}
		}

		public void Ă(Object edge,Object value) {
			overlay.ā(edge,value);
		}
	}
}

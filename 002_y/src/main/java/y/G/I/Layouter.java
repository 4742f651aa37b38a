/*
 * Lays out a graph component by component. doLayout splits g into layers and rows, adds each row's
 * edges back into g, runs a sub-layouter, and stores a rectangle for each layer's first node in
 * bounds. finish uses those rectangles to size and shift each layer, rotates it toward its
 * neighbours in other layers, and writes bounds back to g. doLayout must run before finish, and
 * finish clears rows, layers and queue.
 */
package y.G.I;

import java.awt.Rectangle;

import y.F.RA;
import y.G.mA;

class Layouter {

    mA g;
    y.A.K bounds;
    y.A.A_2[] rows;
    y.A.W[] layers;

    y.E.a queue;
    boolean changed = false;

    Layouter(mA g) {
	this.g = g;
    }

    void doLayout() {
	this.bounds = g.ē();
	queue = new y.E.a(g);
	layers = RA.ą(g);
	rows = RA.ā(g, layers);

	y.G.O.H subLayouter = new y.G.O.H();

	if (layers.length == 1 && layers[0].size() == g.Ć()) {
	    subLayouter.ĳ(360);
	    if (E.ओ) {
		subLayouter.ĳ(360);
	    }
	} else {
	    subLayouter.ĳ(360);
	}

	queue.Ć();

	// The loop indexes layers with the row index, so rows must not be longer than layers.
	for (int l = 0; l < rows.length; l++) {
	    addEdges(rows[l].ƕ());
	    subLayouter.Ĵ(g);

	    y.A.W layer = layers[l];
	    y.A.V first = layer.Ɨ();
	    y.I.K d = g.ĕ(first);
	    Rectangle currentBounds = g.ĥ();
	    g.ā(first, currentBounds.width, currentBounds.height);
	    currentBounds.setSize((int) d.ƿ(), (int) d.ǀ());

	    if (E.ओ) {
		break;
	    }

	    this.bounds.ā(first, currentBounds);

	    while (!g.Ę()) {
		g.Ć(g.ĕ());

		if (E.ओ) {
		    break;
		}
	    }

	    if (E.ओ) {
		break;
	    }
	}

	queue.Ċ();

	for (int l = 0; l < layers.length; l++) {
	    y.A.W layer = layers[l];
	    y.A.F lc = layer.Ƙ();

	    if (lc.ă()) {
		// the first node of each component is left out
		lc.ĉ();

		for (lc.Ă(); lc.ă(); lc.Ă()) {
		    queue.Ă(lc.ĉ());

		    if (E.ओ) {
			break;
		    }
		}
	    }

	    if (E.ओ) {
		break;
	    }
	}
    }

    void releaseQueue() {
	// queue is null until doLayout runs and again after finish, so this can be called at any time.
	if (this.queue != null) {
	    this.queue.Ċ();
	}
    }

    void finish() {
	releaseQueue();

	// 1-based component number of every node
	int[] layerIndices = new int[g.Ć()];
	for (int l = 0; l < layers.length; l++) {
	    for (y.A.F inner = layers[l].Ƙ(); inner.ă(); inner.Ă()) {
		layerIndices[inner.ĉ().index()] = l + 1;

		if (E.ओ) {
		    break;
		}
	    }

	    if (E.ओ) {
		break;
	    }
	}

	for (int l = 0; l < layers.length; l++) {
	    y.A.W layer = layers[l];
	    y.A.V v = layer.Ɨ();
	    y.I.O oldCenter = g.đ(v);
	    Rectangle b = (Rectangle) this.bounds.Ą(v);
	    y.I.K size = g.ĕ(v);
	    // Top-left corner of v, offset by the stored rectangle's origin. For example, center
	    // (50,30), size 20x10 and rectangle origin (5,5) give (35,20).
	    double transX = oldCenter.ā() - size.ƿ() / 2.0D;
	    double transY = oldCenter.Ă() - size.ǀ() / 2.0D;
	    transX -= b.x;
	    transY -= b.y;

	    g.ā(v, b.width, b.height);
	    g.Ą(v, 0.0D, 0.0D);
	    int l2 = layerIndices[v.index()];
	    double angleX = 0.0D;
	    double angleY = 0.0D;

	    for (y.A.X edges = v.edges(); edges.ă(); edges.Ă()) {
		y.A.J edge = edges.ċ();
		y.A.V adjNode = edge.opposite(v);

		// Adds a unit vector from each neighbour in another layer toward v. For example, v at
		// (10,0) and a neighbour at (0,0) add (1,0).
		if (layerIndices[adjNode.index()] != l2) {
		    double dx = oldCenter.ā() - g.Ĕ(adjNode);
		    double dy = oldCenter.Ă() - g.Đ(adjNode);
		    double norm = Math.sqrt(dx * dx + dy * dy);
		    dx /= norm;
		    dy /= norm;
		    angleX += dx;
		    angleY += dy;
		}

		if (E.ओ) {
		    break;
		}
	    }

	    // With a sum such as (1,0), one component is zero, so the layer is only translated.
	    if (angleX != 0.0D && angleY != 0.0D) {
		double norm = Math.sqrt(angleX * angleX + angleY * angleY);
		angleX /= norm;
		angleY /= norm;
		rotate(layer.Ƙ(), angleX, angleY);
	    }

	    for (y.A.F n = layer.Ƙ(); n.ă(); n.Ă()) {
		g.ă(n.ĉ(), transX, transY);

		if (E.ओ) {
		    break;
		}
	    }

	    if (E.ओ) {
		break;
	    }
	}

	g.ā(this.bounds);

	rows = null;
	layers = null;
	queue = null;
    }

    /**
     * cn and sn act as cosine and sine. For example, (1,0) with cn=0 and sn=1 becomes (0,1).
     */
    void rotate(y.A.F lc, double cn, double sn) {
	lc.ą();

	while (lc.ă()) {
	    y.A.V v = lc.ĉ();
	    double x = g.Ĕ(v);
	    double y = g.Đ(v);
	    double rx = x * cn - sn * y;
	    double ry = x * sn + cn * y;
	    g.Ą(lc.ĉ(), rx, ry);
	    lc.Ă();

	    if (E.ओ) {
		break;
	    }
	}
    }

    /**
     * Missing endpoints are added before the edge itself.
     */
    void addEdges(y.A.X edges) {
	y.A.J edge;
	edges.ą();

	while (edges.ă()) {
	    edge = edges.ċ();

	    if (!g.Ċ(edge.source())) {
		g.ć(edge.source());
	    }

	    if (!g.Ċ(edge.target())) {
		g.ć(edge.target());
	    }

	    if (!g.ă(edge)) {
		g.ā(edge);
	    }

	    edges.Ă();

	    if (E.ओ) {
		break;
	    }
	}
    }
}

/*
 * Rebuilds an edge during reading. It resolves the two endpoint nodes from colon-separated paths
 * of integer ids and passes them, together with an already read representative edge, to the object
 * returned by y.J.A.A_2.Ą(graph). As a subclass of e it gathers its attributes in the inherited
 * map Ă. The work happens in ă, which runs when the element ends, and ā then returns the edge.
 */
package y.H.A;

import java.util.Map;

import y.J.gA;

public class d extends e {
	private gA graph;
	private Map elements;
	private y.A.J edge;
	private __ parser;

	public d(gA graph, Map elements, __ parser){
		this.graph = graph;
		this.elements = elements;
		this.parser = parser;
	}

	/**
	 * A missing representative attribute defaults to -1. The stored edge is set only when both
	 * paths are present, Ą returns non-null and the representative id is found in parser.ć;
	 * otherwise ā keeps returning null.
	 */
	public void ă(){
		try {
			String sourcePath = (String)Ă.get("sourcePath");
			String targetPath = (String)Ă.get("targetPath");
			int representative = ā("representative", -1);

			if (sourcePath != null && targetPath != null){
				y.J.A.A_2 router = y.J.A.A_2.Ą(graph);
				if (router != null){
					y.A.V source = ā(sourcePath, parser);
					y.A.V target = ā(targetPath, parser);
					y.A.J representativeEdge = (y.A.J)parser.ć.get(new Integer(representative));
					if (representativeEdge == null){
						y.E.R.ā(this, 2, "Did not find representative edge " + representative);
                        System.out.println("Did not find representative edge " + representative);
					} else {
                        router.Ă(representativeEdge, source, target);
                        edge = representativeEdge;
                    }
				}
			} else {
				System.out.println("Could not find source or target for " + sourcePath + " and " + targetPath);
            }
		} catch(NumberFormatException e){
			y.E.R.Ă(e);
		}
	}

	/**
	 * Resolves a node from a path where the path is split by ":" chars.
	 */
	protected y.A.V ā(String path, __ parser){
		// Worked example: "3:7:12" looks up key 3 in parser.Ċ, recurses with "7:12" on that child
		// parser, then with "12", which is finally looked up in the innermost parser's Ĉ map. Any
		// missing child parser yields null.
		Integer key = null;
		int pos = path.indexOf(':');
		if (pos < 0){
			key = new Integer(path);
			return (y.A.V)parser.Ĉ.get(key);
		} else {
			String rootNodeId = path.substring(0, pos);
			String rest = path.substring(pos + 1);
			key = new Integer(rootNodeId);
			__ childParser = (__)parser.Ċ.get(key);
			if (childParser == null){
				y.E.R.ā(this, 2, "Did not find parser for node " + key + " in " + parser);
				return null;
			} else {
				return ā(rest, childParser);
			}
		}
	}

    public Object ā(){
        return edge;
    }

}

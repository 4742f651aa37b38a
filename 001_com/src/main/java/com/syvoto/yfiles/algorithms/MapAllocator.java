/*
 * Hands out slot indices in the `d` arrays of graph objects to node and edge maps. When the free
 * list runs dry, it widens every object's array by `chunkSize`. A new map gets the top free index
 * and the slot is nulled on every object. Releasing a map disposes it, nulls its slot and puts the
 * index back for reuse. `maps` lists the live maps, which the copy helpers use to carry each map's
 * value from one object to another.
 */
package com.syvoto.yfiles.algorithms;

import java.util.ArrayList;

/**
 * The purpose of this class is to manage
 * dynamic allocation and freeing of maps.
 * The data of the maps is stored in the data arrays
 * of the graph objects.
 * This class handles allocation and freeing of indexes
 * in those arrays. 
 */
class MapAllocator {
	/**
	 * Current array width; every index below it has been handed out or is free.
	 */
	int base;
	int chunkSize;
	/**
	 * Free slots kept as a stack; the last element is allocated next.
	 */
	ArrayList freeIndices;
	ArrayList maps;

  /**
   * Only used by copy, which fills in every field.
   */
  private MapAllocator() {

  }

	/**
	 * Indices that are less than base are
	 * initially free
	 */
	MapAllocator(int base) {
		this(base, 3);
	}

  MapAllocator(int base, int chunkSize) {
    this.base = base;
    this.chunkSize = chunkSize;
    freeIndices = new ArrayList();
		try {
			// Pushed in descending order, so index 0 is allocated first.
			for(int i = base-1; i >= 0; --i)
				freeIndices.add(Integer.valueOf(i));
		} catch (IllegalArgumentException ilex) {
			throw wrap(ilex);
		}

		maps = new ArrayList();
	}

	private int allocateIndex(PortCandidateHolder graph) {
		if(freeIndices.isEmpty()) {
			// Example with base 3 and chunkSize 3: the arrays grow to 6, then 5 and 4 are pushed
			// and 3 is returned, and base becomes 6.
			growObjects(graph, base, base + chunkSize);
			try {
				for(int i = base+chunkSize-1; i > base; --i)
					freeIndices.add(Integer.valueOf(i));
			} catch (IllegalArgumentException ilex) {
				throw wrap(ilex);
			}

			int ret = base;
			base += chunkSize;
			return ret;
		} else
			return (((Number)freeIndices.remove(freeIndices.size()-1)).intValue());
	}

	INodeMap createNodeMap(PortCandidateHolder graph, String name) {
		// allocate new index
		int index = allocateIndex(graph);
		IndexedNodeMap map = new IndexedNodeMap(index, name, this);
		maps.add(map);
		// Nulls the slot on all objects, so the new map starts out with only empty values.
		clearSlot(graph, index);
		return map;
	}

	IEdgeMap createEdgeMap(PortCandidateHolder graph, String name) {
		// allocate new index
		int index = allocateIndex(graph);
		IEdgeMap map = new EdgeIndexMap(index, name, this);
		maps.add(map);
		clearSlot(graph, index);
		return map;
	}

	void growObjects(PortCandidateHolder graph, int oldsize, int newsize) {
		GraphObject obj = graph.firstObject();
		for(; obj != null; obj = graph.nextObject(obj)) {
			Object[] tmp = new Object[newsize];
			// Copies only the first `oldsize` entries, so each array must be at least that long.
			System.arraycopy(obj.d, 0, tmp, 0, oldsize);
			obj.d = tmp;
		}
	}

	void growObject(GraphObject obj, int oldsize, int newsize) {
		Object[] tmp = new Object[newsize];
		System.arraycopy(obj.d, 0, tmp, 0, oldsize);
		obj.d = tmp;
	}

	void clearSlot(PortCandidateHolder graph, int index) {
		GraphObject obj = graph.firstObject();
		for(; obj != null; obj = graph.nextObject(obj)) {
			obj.d[index] = null;
		}
	}

	/**
	 * Releasing a map immediately clears its slot
	 * and frees its index.
	 */
	void releaseNodeMap(INodeMap map, PortCandidateHolder graph) {
		if (map instanceof IndexedNodeMap) {
			IndexedNodeMap m = (IndexedNodeMap)map;
			// Rejects maps from another allocator and a second release of the same map.
			if (m.owner != this)
			 throw new IllegalArgumentException("Map does not belong to this graph!"); //this is our map
		 if (m.isDisposed())
			throw new IllegalStateException("Map has been already disposed !");
  		m.dispose();
			int slot = ((IndexedNodeMap)map).index;
			// Checks the free list so an index is never pushed twice, which would hand it to two
			// maps.
			if(!freeIndices.contains(slot)) {
				clearSlot(graph, slot);
				freeIndices.add(Integer.valueOf(slot));
				maps.remove(map);
			}
		}
	}

	void releaseEdgeMap(IEdgeMap map, PortCandidateHolder graph) {
		if (map instanceof EdgeIndexMap) {
			EdgeIndexMap m = (EdgeIndexMap)map;
			if (m.owner != this)
			 throw new IllegalArgumentException("Map does not belong to this graph!"); //this is our map
		 if (m.isDisposed())
			throw new IllegalStateException("Map has been already disposed !");
  		m.dispose();
			int slot = m.index;
			if(!freeIndices.contains(slot)){
				clearSlot(graph, slot);
				freeIndices.add(Integer.valueOf(slot));
        maps.remove(map);
			}
		}
	}

	INodeMap[] getNodeMaps() {
		INodeMap[] node_maps = new INodeMap[maps.size()];
		for(int i = 0; i < maps.size(); i++) {
			// Every entry is cast to IndexedNodeMap, so this holds only when the allocator keeps
			// node maps alone.
			node_maps[i] = (IndexedNodeMap) maps.get(i);
		}
		return node_maps;
	}

	IEdgeMap[] getEdgeMaps() {
		IEdgeMap[] edge_maps = new IEdgeMap[maps.size()];
		for(int i = 0; i < maps.size(); i++) {
			edge_maps[i] = (EdgeIndexMap) maps.get(i);
		}
		return edge_maps;
	}

	void copyNodeData(Node src, Node trg) {
		for (int i = 0; i < maps.size(); i++) {
			// Copies each live map's slot, so trg ends up with src's values for all registered
			// maps.
			int index = (((IndexedNodeMap)maps.get(i)).index);
			trg.d[index] = src.d[index];
		}
	}

	void copyEdgeData(Edge src, Edge trg) {
		for (int i = 0; i < maps.size(); i++) {
			int index = (((EdgeIndexMap)maps.get(i)).index);
			trg.d[index] = src.d[index];
		}
	}


  MapAllocator copy() {
    MapAllocator ma = new MapAllocator();
    ma.base = base;
    ma.chunkSize = chunkSize;
    // The list copies are shallow, so both allocators share the same map objects.
    ma.maps = (ArrayList) maps.clone();
    ma.freeIndices = (ArrayList) freeIndices.clone();
    return ma;
  }



  private static IllegalArgumentException wrap(IllegalArgumentException ex) {
    return ex;
  }

}

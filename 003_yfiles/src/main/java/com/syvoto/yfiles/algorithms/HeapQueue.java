package com.syvoto.yfiles.algorithms;

/**
 * 1-based binary min-heap: slot i has children 2i and 2i+1 and parent i/2. Each node's index field
 * tracks its slot, which remove and the key updates rely on.
 */
class HeapQueue
{
  private HeapNode[] nodes;
  private int count;
  private int capacity;

  public HeapQueue(int desiredCapacity)
  {
    this.nodes = new HeapNode[desiredCapacity+2];
    // Array index 0 is not a heap slot, it serves as guard in siftUp
    // Additional index after the last node is used as guard in siftDown
    this.count = 0;
    this.capacity = desiredCapacity;
  }

  public HeapNode insert(double key, Object value)
  {
    // if full then capacity increase heap by 1024 elements
    if (count == capacity) {
      // Grows by a fixed 1024 slots; the copy keeps a parked node lying past the end.
      capacity += 1024;
      HeapNode[] copyNodes = new HeapNode[capacity + 2];
      System.arraycopy(nodes, 0, copyNodes, 0, nodes.length);
      nodes = copyNodes;
    }
    HeapNode node = null; // no HeapNode available;

    // Can we reuse a node from the end of the array
    if (count + 2 < nodes.length) {
      node = nodes[count + 2];
      nodes[count + 2] = null;
    }
    count++; // size of queue increases by one

    if (node == null)
    {
      // else create a new node
      node = new HeapNode(key, value, count);
    }
    else
    {
      // otherwise reuse an old node
      node.key = key;
      node.value = value;
      node.index = count;
    }
    siftUp(count, node); // node is new one in tree
    return node; // return this node for later reference
  }

  public void clear()
  {
    for (int i = 0; i < nodes.length; i++)
      nodes[i] = null;
    count = 0;
  }

  public void siftUp(int index, HeapNode node)
  {
    // With the node itself in slot 0 as a guard, the loop stops at the root without an index
    // check, since key > key is false.
    nodes[0] = node; // Use this node as a guard node for while
    int parent = index / 2; // this node's parent node
    HeapNode parentNode = nodes[parent];
    while (parentNode.key > node.key)
    {
      nodes[index] = parentNode;
      parentNode.index = index;
      index = parent;
      parent >>= 1; // divide by 2
      parentNode = nodes[parent];
    }
    nodes[index] = node;
    node.index = index;
  }

  public void siftDown(int index, HeapNode node)
  {
    int child = index << 1; // multiply with 2
    HeapNode childNode; // For faster access

    //Add this node as a guard at the virtual end to remove the child valid check
    nodes[count + 1] = nodes[count];

    while (child <= count)
    {
      childNode = nodes[child];

      //Is second child smaller?
      if (child < count && nodes[child + 1].key < childNode.key)
      {
        childNode = nodes[++child];
      }

      //Is node larger than smaller child?
      if (node.key <= childNode.key)
        break; // end loop, right position found

      nodes[index] = childNode;
      childNode.index = index;
      index = child;
      child <<= 1; // multiply by 2, go to next child
    }

    nodes[index] = node;
    node.index = index;
  }

  public void remove(HeapNode node)
  {
    // use highest node in array to fill up hole
    // Zero out highest node.
    HeapNode highNode = nodes[count];
    nodes[count] = null;
    count--;

    // The node must be in this queue. If it was the last one, nothing moves; otherwise the last
    // node fills the hole and may need to move in either direction.
    if (node != highNode)
    {
      // Move the former last node into the hole
      if (highNode.key > node.key) {
        siftDown(node.index, highNode);
      } else {
        siftUp(node.index, highNode);
      }
    }

    // add to end of heap array to reuse
    if (count + 2 < nodes.length) {
      nodes[count + 2] = node;
      // key and index are left as they were, so the parked node's index is stale.
      node.value = null; // allow gc to collect original value
    }
  }

  public void decreaseKey(HeapNode node, double newKey)
  {
    node.key = newKey;
    siftUp(node.index, node);
  }

  public void increaseKey(HeapNode node, double newKey)
  {
    node.key = newKey;
    siftDown(node.index, node);
  }

  /**
   * An equal key goes to increaseKey, where the node stays in place.
   */
  public void updateKey(HeapNode node, double newKey)
  {
    if (newKey < node.key) {
      decreaseKey(node, newKey);
    } else {
      increaseKey(node, newKey);
    }
  }

  public HeapNode peek()
  {
    // null when the queue is empty.
    return nodes[1];
  }

  public boolean isEmpty()
  {
    return count == 0;
  }

  public int size()
  {
    return count;
  }

  public boolean isValidHeap()
  {
    for (int i = 2; i <= count; i++) {
      // Only parent <= child is required; equal keys are allowed.
      int check = nodes[i].key < nodes[i / 2].key ? -1 : (nodes[i].key == nodes[i / 2].key ? 0 : 1);
      if (check < 0) {
        LoggingUtil.log("check failed at " + i);
        LoggingUtil.log("child = " + nodes[i].key + " parent = " + nodes[i / 2].key);
        return false;
      }
    }
    return true;
  }

  private double keyAt(int i)
  {
    return nodes[i] == null ? Double.NaN : nodes[i].key;
  }

  private Object valueAt(int i)
  {
    return nodes[i] == null ? null : nodes[i].value;
  }

  static class HeapNode
  {
    double key;
    Object value;
    int index;

    HeapNode(double key, Object value, int index)
    {
      this.key = key;
      this.value = value;
      this.index = index;
    }
  }
}

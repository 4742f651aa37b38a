package com.syvoto.yfiles.layout.circular;

import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.INodePriorityQueue;
import com.syvoto.yfiles.algorithms.ListCell;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeList;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.utils.Internal;
import com.syvoto.yfiles.utils.ICollection;

/**
 * Implements a bucket-based priority queue which stores nodes of
 * a given graph, indexed by one integer priority per node.
 * Each priority has its own bucket; the buckets are kept sorted by their key and
 * new buckets are created on demand when a priority outside the current range is added.
 */
class ListNodePriorityQueue implements INodePriorityQueue {
    /**
     * Maps each queued node to its own cell inside its bucket, so the node can be unlinked from
     * the bucket in constant time.
     */
    INodeMap nodeCells;
    /**
     * Maps each queued node to the cell in buckets that holds its bucket; null means the node is
     * not queued, which is what contains relies on.
     */
    INodeMap bucketCells;
    Graph graph;
    /**
     * Buckets whose keys rise by exactly one from first to last, so a neighbouring cell always
     * holds the priority one higher or lower.
     */
    YList buckets;
    /**
     * Counts queued entries, duplicates included; it is kept separately because buckets may stay
     * empty.
     */
    int count;

    /**
     * Instantiates a new, empty queue on the given <code>graph</code>.
     */
    public ListNodePriorityQueue(Graph graph) {
        this.graph = graph;
        nodeCells = graph.createNodeMap();
        bucketCells = graph.createNodeMap();
        buckets = new YList();
        count = 0;
    }

    public ListNodePriorityQueue(Graph graph, IDataProvider priority, int minPriority, int maxPriority) {
        this(graph, priority, minPriority, maxPriority, null);
    }

    public ListNodePriorityQueue(Graph graph, IDataProvider priority, int minPriority, int maxPriority, IDataProvider inQueue) {
        this(graph);
        initBuckets(priority, minPriority, maxPriority, inQueue);
    }

    void initBuckets(IDataProvider priority, int minPriority, int maxPriority, IDataProvider inQueue) {
        boolean earlyExit = SingleCycleLayout.earlyExit;
        // One slot per priority in the closed range, so minPriority 2 and maxPriority 5 give 4
        // buckets. Every priority read from the provider must lie in that range or the index goes
        // out of bounds.
        NodeList[] tmpBuckets = new NodeList[maxPriority - minPriority + 1];
        int priorityLabelIndex = minPriority;
        while (true) {
            if (priorityLabelIndex <= maxPriority) {
                // Every priority in the range gets a bucket, even an empty one, so that adjacent
                // keys differ by one.
                tmpBuckets[priorityLabelIndex - minPriority] = new BucketNodeList(priorityLabelIndex);
                priorityLabelIndex++;
                if (earlyExit) {
                    break;
                }
                continue;
            }

            for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
                Node node = nc.node();
                // A null inQueue admits every node of the graph.
                if (inQueue == null || inQueue.getBool(node)) {
                    nodeCells.set(node, tmpBuckets[priority.getInt(node) - minPriority].addFirst(node));
                    count++;
                }
                if (earlyExit) {
                    break;
                }
            }
            // Restarts the index at 0 because the loop below walks the array, not the priority
            // values.
            priorityLabelIndex = 0;
            break;
        }
        // append the buckets in ascending order and remember each node's bucket cell
        while (priorityLabelIndex < tmpBuckets.length) {
            NodeList bucket = tmpBuckets[priorityLabelIndex];
            ListCell bucketCell = buckets.addLast(bucket);
            for (INodeCursor nc = bucket.nodes(); nc.ok(); nc.next()) {
                bucketCells.set(nc.node(), bucketCell);
                if (earlyExit) return;
            }
            priorityLabelIndex++;
            if (earlyExit) return;
        }
    }

    /**
     * Call this if and only if you want to delete an instance of this queue and not use it any longer!
     * Do NOT call this method if you want to reuse a cleaned up queue, see {@link #clear()} instead.
     */
    @Override
    public void dispose() {
        // Releases the graph's node maps, so the queue must not be used afterwards.
        graph.disposeNodeMap(bucketCells);
        graph.disposeNodeMap(nodeCells);
    }

    /**
     * Whether the queue is empty
     */
    @Override
    public boolean isEmpty() {
        return count == 0;
    }

    @Override
    public boolean contains(Node node) {
        // Reads bucketCells rather than count, so a node is reported until it is removed, even
        // when it was added twice.
        return bucketCells.get(node) != null;
    }

    /**
     * Gets the current size of the queue.
     */
    public int size() {
        return count;
    }

    /**
     * Inserts the specified <code>item</code> according to its <code>priority</code> value.
     * If the <code>item</code> is in the queue already, it will be added again so that duplicates are
     * possible using this method.
     * As a consequence {@link #contains(Node)} only verifies for one present <code>item</code>.
     * @param item The item to be added.
     * @param priority The item's priority to use.
     */
    @Override
    public void add(Node item, int priority) {
        boolean earlyExit = SingleCycleLayout.earlyExit;
        count++;
        NodeList b;
        ListCell n;
        // When no bucket exists yet, the first priority added sets the key range.
        if (buckets.isEmpty()) {
            b = new BucketNodeList(priority);
            n = buckets.addFirst(b);
            registerNode(n,b.addLast(item),item);
        } else {
            b = (NodeList)((BucketNodeList)buckets.first());
            if(((BucketNodeList)b).getKey() > priority) {
                // Prepends one bucket per missing key until the first key equals priority. For
                // example, a first key of 5 and a priority of 2 create buckets 4, 3 and 2.
                do {
                    b = new BucketNodeList(((BucketNodeList)b).getKey() - 1);
                    buckets.addFirst(b);
                    if (earlyExit) return;
                } while (((BucketNodeList)b).getKey() > priority);

                // The matching bucket is now the first cell, which is the cell to record for the
                // node.
                n = buckets.firstCell();
                registerNode(n,b.addLast(item),item);
            } else {
                b = (NodeList)((BucketNodeList)buckets.last());
                if(((BucketNodeList)b).getKey() < priority) {
                    // Appends one bucket per key until the last key reaches priority, keeping the
                    // keys contiguous.
                    do {
                        b = new BucketNodeList(((BucketNodeList)b).getKey() + 1);
                        buckets.addLast(b);
                        if (earlyExit) return;
                    } while (((BucketNodeList)b).getKey() < priority);

                    n = buckets.lastCell();
                    registerNode(n,b.addLast(item),item);
                } else {
                    // The priority lies within the existing key range, so a linear scan finds its
                    // bucket.
                    n = buckets.firstCell();
                    do {
                        if (n == null)
                            break;
                        b = (NodeList)((BucketNodeList)n.getInfo());
                        if (earlyExit) return;
                        if(((BucketNodeList)b).getKey() == priority) {
                            break;
                        }

                        n = n.succ();
                        if (earlyExit) break;
                    } while (true);

                    registerNode(n,b.addLast(item),item);
                }
            }
        }
    }

    private void registerNode(ListCell buckets, ListCell bucket, Node item) {
        bucketCells.set(item,buckets);
        nodeCells.set(item, bucket);
    }

    /**
     * Updates the specified <code>item's</code> priority.
     * The item must be in the queue, instances can occur multiple times.
     * This implementation will only update the first occurence found.
     * @param item The item to update.
     * @param priority The new priority to set.
     */
    @Override
    public void decreasePriority(Node item, int priority) {
        boolean earlyExit = SingleCycleLayout.earlyExit;
        ListCell def = (ListCell) nodeCells.get(item);
        // The node's priority is the key of its bucket; the cell in def is not used.
        NodeList bucket = (NodeList)((ListCell)bucketCells.get(item)).getInfo();
        int priorityBucket = ((BucketNodeList)bucket).getKey();
        // Moves the node one bucket at a time, creating lower buckets as needed, until its key
        // equals the new priority. A priority that is not lower leaves the node in place.
        while (priority < priorityBucket) {
            moveToPrevBucket(item);
            priorityBucket--;
            if (earlyExit) break;
        }
    }

    /**
     * Gets the given <code>item's</code> priority.
     * The item must be in the queue.
     * @param item The item whose priority is returned.
     * @return The priority for the item. If the <code>item</code> is not in the queue, the return value is undefined.
     */
    @Override
    public int getPriority(Node item) {
        return ((BucketNodeList)((ListCell)bucketCells.get(item)).getInfo()).getKey();
    }

    /**
     * Updates the specified <code>item's</code> priority.
     * The item must be in the queue, instances can occur multiple times.
     * This implementation will only update the first occurence found.
     * @param item The item to update.
     * @param priority The new priority to set.
     */
    public void increasePriority(Node item, int priority) {
        boolean earlyExit = SingleCycleLayout.earlyExit;
        ListCell def = (ListCell)nodeCells.get(item);
        NodeList bucket = (NodeList)((BucketNodeList)((ListCell)bucketCells.get(item)).getInfo());
        int priorityBucket = ((BucketNodeList)bucket).getKey();
        // Mirrors decreasePriority upward; a priority that is not higher leaves the node in place.
        while (priority > priorityBucket) {
            moveToNextBucket(item);
            priorityBucket++;
            if (earlyExit) break;
        }
    }

    /**
     * Gets the item with the min priority; the item stays in its bucket.
     * If the queue is empty, the return value is undefined.
     */
    @Override
    public Node getMin() {
        boolean earlyExit = SingleCycleLayout.earlyExit;
        NodeList bucket;
        // Pops empty leading buckets, which removal leaves behind. On an empty queue the pops run
        // out of buckets.
        do {
            bucket = (NodeList)buckets.first();
            if (bucket.isEmpty()) {
                bucket = (NodeList)buckets.pop();
                if (earlyExit) break;
            } else {
                break;
            }
        } while (true);
        // Unlike extractMin, this leaves count and both node maps unchanged.
        return bucket.firstNode();
    }

    /**
     * Clears this queue.
     */
    @Override
    public void clear() {
        // The node maps keep their old entries, so contains may still report nodes that were
        // queued before clear.
        buckets.clear();
        count = 0;
    }

    /**
     * Does not decrement count and does not drop the bucket even if it becomes empty.
     */
    public void removeNode(Node item) {
        ListCell toBeRemoved = (ListCell)nodeCells.get(item);
        ListCell bucketCell = (ListCell)bucketCells.get(item);
        nodeCells.set(item, null);
        bucketCells.set(item, null);
        ((NodeList)bucketCell.getInfo()).removeCell(toBeRemoved);

    }

    @Override
    public Node removeMin() {
        return extractMin();
    }

    /**
     * Removes the item with the min priority from the queue and returns it.
     * If the queue is empty, the return value is undefined.
     * @return Returns the item/node with the min priority.
     */
    public Node extractMin() {
        boolean earlyExit = SingleCycleLayout.earlyExit;
        while (true) {
            // Empty buckets at the low end are discarded here instead of when they become empty.
            if (((NodeList)buckets.first()).isEmpty()) {
                buckets.pop();
                if (earlyExit) break;
                continue;
            }
            count--;
            break;
        }
        Node minNode = ((NodeList)buckets.first()).popNode();
        // Clears both maps so that contains reports the node as gone. A duplicate copy of the node
        // loses its map entries as well.
        bucketCells.set(minNode, null);
        nodeCells.set(minNode, null);
        return minNode;
    }

    /**
     * Removes the item with the max priority from the queue and returns it.
     * If the queue is empty, the return value is undefined.
     * @return Returns the item/node with the max priority.
     */
    public Node extractMax() {
        boolean earlyExit = SingleCycleLayout.earlyExit;
        while (true) {
            // Same as extractMin, but trims from the high end.
            if (((NodeList)buckets.last()).isEmpty()) {
                buckets.popLast();
                if (earlyExit) break;
                continue;
            }
            count--;
            break;
        }
        Node maxNode = ((NodeList)buckets.last()).popNode();
        bucketCells.set(maxNode, null);
        nodeCells.set(maxNode, null);
        return maxNode;
    }

    /**
     * Moves the item stored at this node into the next bucket, creating that bucket if needed.
     * @param node The node stored in the data structure to move into the next bucket
     *
     */
    public void moveToNextBucket(Node node) {
        ListCell nodeCell = (ListCell)nodeCells.get(node);
        ListCell bucketCell = (ListCell)bucketCells.get(node);
        BucketNodeList bucket = (BucketNodeList)bucketCell.getInfo();
        NodeList nextBucket = null;
        // The next cell holds key + 1 because keys are contiguous; a bucket is created only past
        // the current maximum.
        ListCell succ = bucketCell.succ();
        if (succ != null) {
            nextBucket = (NodeList)succ.getInfo();
            bucketCells.set(node, succ);
        } else {
            nextBucket = new BucketNodeList(bucket.getKey() + 1);
            bucketCells.set(node, buckets.addLast(nextBucket));
        }
        // Unlinks the node from its old bucket before adding it to the new one, so it never sits
        // in both.
        bucket.removeCell(nodeCell);
        nodeCells.set(node, nextBucket.addFirst(node));
    }

    /**
     * Moves the item stored at this node into the previous bucket, creating that bucket if needed.
     * @param node The node stored in the data structure to move into the previous bucket
     *
     */
    public void moveToPrevBucket(Node node) {
        ListCell nodeCell = (ListCell)nodeCells.get(node);
        ListCell bucketCell = (ListCell)bucketCells.get(node);
        BucketNodeList bucket = (BucketNodeList)bucketCell.getInfo();
        NodeList prevBucket = null;
        // The previous cell holds key - 1; a bucket is created only below the current minimum.
        ListCell pred = bucketCell.pred();
        if (pred != null) {
            prevBucket = (NodeList)pred.getInfo();
            bucketCells.set(node, pred);
        } else {
            prevBucket = new BucketNodeList(bucket.getKey() - 1);
            bucketCells.set(node, buckets.addFirst(prevBucket));
        }
        bucket.removeCell(nodeCell);
        nodeCells.set(node, prevBucket.addFirst(node));
    }

    @Deprecated
    @Internal
    public static class BucketNodeList extends NodeList implements ICollection<Object> {
        /**
         * This key is fixed for the lifetime of the bucket.
         */
        int key;

        BucketNodeList(int key) {
            this.key = key;
        }

        /**
         * Returns the key.
         */
        @Deprecated
        @Internal
        public int getKey() {
            return key;
        }
    }
}

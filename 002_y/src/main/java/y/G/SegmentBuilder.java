package y.G;

import java.util.Comparator;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.TreeSet;

import y.E.M;
import y.F.Q;

/**
 * Partitions a set of axis-aligned items into segments of items that are
 * fit to be aligned horizontally or vertically.
 */
class SegmentBuilder
{
	private final Q options;
	private final M items;
		
	private final M rowSegments, columnSegments;
	private final double spacing;
	private final byte mode;
	
	private final static double EPSILON = 0.01;
	
	/**
	 * Creates a new segment builder.
	 * @param items list of SegmentBuilder.Item instances
	 * @param spacing minimum distance between items in a row/column 
	 * @param options flag options
	 */
	SegmentBuilder(M items, double spacing, byte mode, Q options)
	{
		this.options = options;
		this.items = items;
		this.spacing = spacing;
		
		columnSegments = new M();
		rowSegments = new M();
		this.mode = mode;
	}
	
	/**
	 * Returns a Result instance that contains segment information
	 */
	Result buildSegments()
	{
		// initialize candidates for intial sweeps
		M columnCandidates = candidates(true);
		M rowCandidates = candidates(false);
		
		// find and assign seeds
		Seed[] seeds = findSeeds(columnCandidates, rowCandidates);
		
		// initialize sweeps using positions at center of node list
		Sweep
			backward = new Sweep(true, false),
			forward = new Sweep(false, false),
			backward2 = new Sweep(true, true),
			forward2 = new Sweep(false, true);

		// Each candidate list is either empty or holds all items, so this index is valid for any
		// non-empty list.
		int middleIndex = items.ă() / 2;
		// Even i reads rowCandidates into rowSegments and odd i reads columnCandidates into
		// columnSegments. The descending sweeps start just below the middle and the ascending ones
		// just above, so the middle item is left to findSeeds.
		Sweep[] sweeps = {backward2, forward2, backward, forward};
		int[] sweepPositions = {middleIndex - 1, middleIndex - 1, middleIndex + 1, middleIndex + 1};
		
		// sweep left/right and top/down
		for (int i = 0;
			!(sweepPositions[0] < 0 && sweepPositions[1] < 0 && sweepPositions[2] >= rowCandidates.ă() && sweepPositions[3] >= columnCandidates.ă());
			i = (i + 1) % 4)
		{
			// quit prematurely upon request
			if(options.ą())
			{
				return new Result();
			}
			boolean columns = (i % 2) == 0, read = columns;
			sweepStep(sweeps[i], sweepPositions[i], read ? rowCandidates : columnCandidates, read ? rowSegments : columnSegments);
			// increment position values before next sweep step
			if(i < 2) // backward
			{
				sweepPositions[i]--;
			} else // forward
			{
				sweepPositions[i]++;
			}
		}
		
		// check whether we need to add the seed to other segments:
		// a segment needs to include selected items from compatible parallel sweeps
		// (based upon interval intersection)
		Comparator comp = new Comparator(){
			public int compare(Object o1, Object o2)
			{
				return y.E.Z.ā(((Seed)o1).index, ((Seed)o2).index);
			}
		};
		// The last segment of each sweep is still open when the loop ends, and addSweep closes it.
		// Mode 1 or 2 builds columns and mode 0 or 2 builds rows, matching which lists
		// candidates() fills.
		if(mode == 2 || mode == 1)
		{
			// column segments:
			// - horizontal sweeps forward 
			// - horizontal sweeps backward
			addSweep(columnSegments, forward);
			addSweep(columnSegments, forward2);
			if(!seeds[1].members.Ą())
				columnSegments.Ą(seeds[1]);		
			// Descending sweeps number their segments -1, -2, ..., the seed keeps 0, and ascending
			// sweeps number 1, 2, .... Sorting by index therefore orders segments from one end to
			// the other, and assignIndices renumbers them from 0: -2, -1, 0, 1 becomes 0..3.
			columnSegments.ā(comp);
			assignIndices(columnSegments, true);
		}
		if(mode == 2 || mode == 0)
		{
			// row segments:
			// - vertical sweeps forward
			// - vertical sweeps backward
			addSweep(rowSegments, backward);		
			addSweep(rowSegments, backward2);
			if(!seeds[0].members.Ą())
				rowSegments.Ą(seeds[0]);		
			rowSegments.ā(comp);
			assignIndices(rowSegments, false);
		}
		
		return new Result(rowSegments, columnSegments, items);
	}

	/**
	 * Returns a list of items, ordered for the initial sweeps.
	 * @param considerColumns flag for the reading direction (row or column)
	 */
	private M candidates(boolean considerColumns)
	{
		if((considerColumns && mode != 1 && mode != 2) || !considerColumns && mode != 0 && mode != 2)
		{
			return new M();
		}
		return orderItems(items, considerColumns);
	}
	
	/**
	 * Orders items by row and column slot indices resp. by x and y coordinates
	 */
	static M orderItems(M items, final boolean considerColumns)
	{
		M itemsWithSlots = new M();
		M itemsWithoutSlots = new M();
		for(int i = 0; i < items.ă(); i++)
		{
			Item item = (Item)items.Ă(i);
			((considerColumns ? item.hasSlotY() :item.hasSlotX()) ? itemsWithSlots : itemsWithoutSlots).Ą(item);
		}
		
		itemsWithSlots.ā(new Comparator(){
			public int compare(Object o1, Object o2)
			{
				Item a = (Item)o1, b = (Item)o2;
				int slotA = considerColumns ? a.slotY() : a.slotX(), slotB = considerColumns ? b.slotY() : b.slotX();
				if(slotA < slotB)
				{
					return -1;
				}
				if(slotA > slotB)
				{
					return 1;
				}
				// fallback: If compared items lie in the same row/column, return
				// the left/top-one first.
				// If compared items have same x or y coordinate, return the one first 
				// that was processed first by the layouter.
				double coA = considerColumns ? a.point.ā : a.point.Ą;
				double coB = considerColumns ? b.point.ā : b.point.Ą;
				// Same slot and coordinate fall back to processing order, keeping the sort
				// deterministic.
				if(coA == coB){
					return y.E.Z.ā(a.order, b.order);
				}
				return y.E.Z.ā(coA, coB);
			}
		});
		
		itemsWithoutSlots.ā(new Comparator(){
			public int compare(Object o1, Object o2)
			{
				Item a = (Item)o1, b = (Item)o2;
				double coA = considerColumns ? a.point.ā : a.point.Ą;
				double coB = considerColumns ? b.point.ā : b.point.Ą;
				return y.E.Z.ā(coA, coB);
			}
		});
		
		// merge lists of items with and without slots 
		if(itemsWithoutSlots.ă() == 0)
		{
			return itemsWithSlots;
		}
		if(itemsWithSlots.ă() == 0)
		{
			return itemsWithoutSlots;
		}
		M out = new M();
		int a = 0, b = 0;
		for(;
			a < itemsWithSlots.ă() &&
			b < itemsWithoutSlots.ă();)
		{
			Item
				ia = (Item)itemsWithSlots.Ă(a),
				ib = (Item)itemsWithoutSlots.Ă(b);
			double
				cA = considerColumns ? ia.point.ā : ia.point.Ą,
				cB = considerColumns ? ib.point.ā : ib.point.Ą;
			// On equal coordinates the item without a slot goes first.
			if(cA < cB)
			{
				out.Ą(ia);
				a++;
			} else
			{
				out.Ą(ib);
				b++;
			}
		}

		while(a < itemsWithSlots.ă())
			out.Ą(itemsWithSlots.Ă(a++));
		while(b < itemsWithoutSlots.ă())
			out.Ą(itemsWithoutSlots.Ă(b++));
			
		return out;
	}
	
	/**
	 * Checks if segment g should be added to the segments defined by the given sweep
	 * and adds it to the list if this is the case.
	 */
	private void addSweep(M segments, Sweep g)
	{
		Seed fin = g.finish();
		if(!fin.members.Ą())
			segments.Ą(fin);		
	}
	
	/**
	 * Returns a subset of the given list that consists of items that
	 * are compatible to the centering item and lie around it.
	 * @param candidates list of items
	 * @param startIndex list index of the centering item of the run
	 * @param considerColumns determines whether x or y coordinates should be considered
	 */
	private M collectRun(final M candidates, final int startIndex, final boolean considerColumns)
	{
		// An empty list is returned as given; otherwise startIndex must be a valid position.
		if(candidates.Ą())
		{
			return candidates;
		}
		M run = new M();
		final Item center = (Item)candidates.Ă(startIndex);
		
		int secondPartStart = startIndex - 1;
		run.Ą(center);
		// Both scans stop at the first item farther than spacing/2 from the center's coordinate;
		// later items in list order are not examined even if closer.
		for(int i = startIndex + 1; i < candidates.ă(); i++)
		{
			Item item = (Item)candidates.Ă(i);
			if((considerColumns && item.point.ā <= center.point.ā + spacing/2) ||
				(!considerColumns && item.point.Ą <= center.point.Ą + spacing/2))
			{
				run.Ą(item);
			} else
			{
				break;
			}
		}
		
		for(int i = secondPartStart; i >= 0; i--)
		{
			Item item = (Item)candidates.Ă(i);
			if((considerColumns && center.point.ā - spacing/2 <= item.point.ā) ||
				(!considerColumns && center.point.Ą - spacing/2 <= item.point.Ą))
			{
				run.Ą(item);
			} else
			{
				break;
			}
		}

		
		// sort by distance from center
		run.ā(new Comparator(){
			public int compare(Object o1, Object o2)
			{
				Item a = (Item)o1, b = (Item)o2;
				return y.E.Z.ā(considerColumns ? Math.abs(center.point.ā - a.point.ā) : Math.abs(center.point.Ą - a.point.Ą), considerColumns ? Math.abs(center.point.ā - b.point.ā) : Math.abs(center.point.Ą - b.point.Ą));
			}
		});
		
		return run;
	}
	
	/**
	 * Tries to find horizontal and vertical seeds for segments defined by sweeps.
	 * Seeds are assigned to items.
	 * @return array with row segment seed at first position, 
	 * column segment seed at second position
	 */
	private Seed[] findSeeds(M columnCandidates, M rowCandidates)
	{
		int middleIndex = items.ă() / 2;
		
		// collect item runs around position
		final M columnRun = collectRun(columnCandidates, middleIndex, true);
		final M rowRun = collectRun(rowCandidates, middleIndex, false);
		
		// find item groups in this runs for a sweep bundle
		// (there is no need for an actual sweep since the placement is sorted
		// by runs using slots)
		Sweep
			row = new Sweep(true, false),
			column = new Sweep(false, false);
		row.index = 0;
		column.index = 0;
		
		IntervalIndex columnIntervals = new IntervalIndex();
		IntervalIndex rowIntervals = new IntervalIndex();
		// Takes items alternately from both runs, nearest to the center first. A change of kind in
		// either run ends both seeds.
		for(int a = 0, b = 0; a < columnRun.ă() || b < rowRun.ă();)
		{
			if(a < columnRun.ă())
			{
				Item itemFromColumnRun = (Item)columnRun.Ă(a);
				boolean itemIntersectsRow = !rowIntervals.isFree(new Interval(itemFromColumnRun, false));
				if(!itemIntersectsRow && itemFromColumnRun.fits(false) && !itemFromColumnRun.rowAssigned)
				{
					if(column.kind != -1 && itemFromColumnRun.kind != column.kind)
					{
						break;
					}
					column.accept(itemFromColumnRun);
				}
				a++;
			}
	
			if(b < rowRun.ă())
			{
				Item itemFromRowRun = (Item)rowRun.Ă(b);
				boolean itemIntersectsColumn = !columnIntervals.isFree(new Interval(itemFromRowRun, true));
				if(!itemIntersectsColumn && itemFromRowRun.fits(true) && !itemFromRowRun.columnAssigned)
				{
					if(row.kind != -1 && itemFromRowRun.kind != row.kind)
					{
						break;
					}
					row.accept(itemFromRowRun);
				}
				b++;
			}
		}
		
		Seed[] out = new Seed[2];
		out[0] = row.finish(); 
		out[1] = column.finish();
		
		return out;
	}
	
	/**
	 * Executes a step on the given sweep using an item from candidates 
	 * at given position. If a dertermined cut point is reached, a new segment is successfully created.
	 */
	private void sweepStep(Sweep g, int position, M candidates, M out)
	{
		if(position < 0 || candidates.ă() <= position)
			return;
		Item f = (Item)candidates.Ă(position);
		boolean columns = g.columns;
		if(f.fits(columns) && !(columns && f.columnAssigned) && !(!columns && f.rowAssigned))
		{
			if(!g.accept(f))
			{
				// A rejected item closes the current segment. The retry runs on the emptied sweep,
				// where accept always succeeds, so every fitting unassigned item ends up in some
				// segment.
				out.Ą(g.finish());
				g.accept(f);
			}
		}
	}
	
	/**
	 * Assigns segment indices to newly created items.
	 * @param segments list of segments 
	 * @param forColumns whether to set indices for columns
	 */
	private void assignIndices(M segments, boolean forColumns)
	{
		for(int i = 0; i < segments.ă(); i++)
		{
			Seed pro = (Seed)segments.Ă(i);
			pro.index = i;
			M items = pro.members;
			for(int k = 0; k < items.ă(); k++)
			{
				Item f = (Item)items.Ă(k);
				if(forColumns)
					f.rowIndex = i;
				else
					f.columnIndex = i;
			}
		}
	}
	
	/**
	 * Collects for each item of the given segments the items whose intervals
	 * intersect its interval.
	 * @param segments list of Seed instances
	 * @param forColumns whether x or y intervals are considered
	 */
	static void computeOverlaps(M segments, boolean forColumns)
	{
		// Overlaps are rebuilt from scratch on every call.
		for(int i = 0; i < segments.ă(); i++)
		{
			M members = ((Seed)segments.Ă(i)).members;
			for(int k = 0; k < members.ă(); k++)
			{
				((Item)members.Ă(k)).overlaps = new M();
			}
		}
		
		// sorted list of disjoint intervals
		M intervals = new M();
		// Keeps intervals as a sorted list of disjoint pieces. Each new interval is inserted whole
		// and clips the pieces it meets, and every piece it meets records the new item in its
		// item's overlaps. Piece 0..10 and new 4..6 give 0..4, 4..6, 6..10.
		for(int i = 0; i < segments.ă(); i++)
		{
			M members = ((Seed)segments.Ă(i)).members;
			for(int k = 0; k < members.ă(); k++)
			{
				Interval c = new Interval((Item)members.Ă(k), forColumns);
				// The first interval starts the list, so position 0 exists for every later lookup.
				if(i == 0 && k == 0)
				{
					intervals.Ą(c);
					continue;
				}
				boolean inserted = false;
				int pos = 0;
				Interval other = (Interval)intervals.Ă(pos);
				// skip intervals that lie completely before c
				while(other.high <= c.low && pos < intervals.ă() - 1)
				{
					pos++;
					other = (Interval)intervals.Ă(pos);
				}
				if(other.high > c.low)
				{
					while(other.low < c.high)
					{
						byte type = overlapType(c, other);
						other.absorb(c);
						if(type == 0)
						{
							// c covers the other interval
							intervals.ā(pos);
							if(!inserted)
							{
								intervals.ā(pos, c);
								inserted = true;
							} else
							{
								// c is already in the list, so the covered piece is just dropped,
								// and stepping back keeps pos on the following piece after pos++.
								pos--;
							}
						} else if(type == 1)
						{
							// the other interval reaches beyond the high end of c
							other.low = c.high;
							if(!inserted)
							{
								intervals.ā(pos, c);
								pos++;
								inserted = true;
							}
						} else if(type == -1)
						{
							// the other interval reaches beyond the low end of c
							other.high = c.low;
						} else
						{
							// the other interval covers c: split it
							Interval rest = new Interval(other.item, forColumns);
							rest.high = other.high;
							rest.low = c.high;
							other.high = c.low;
							if(!inserted)
							{
								pos++;
								intervals.ā(pos, c);
								inserted = true;
							}
							pos++;
							intervals.ā(pos, rest);
						}
						pos++;
						if(pos >= intervals.ă())
						{
							break;
						}
						other = (Interval)intervals.Ă(pos);
					}
				} else
				{
					pos++;
				}
				if(!inserted)
				{
					intervals.ā(pos, c);
				}
			}
		}
	}
	
	/**
	 * Classifies how interval b lies relative to interval a:
	 * 0 if a covers b, 1 if b reaches beyond the high end of a,
	 * -1 if b reaches beyond the low end of a, 2 if b reaches beyond both ends.
	 */
	private static byte overlapType(Interval a, Interval b)
	{
		if(b.high >= 0 && b.low >= a.low || b.low >= a.low)
		{
			if(b.high <= a.high)
			{
				return 0;
			}
			return 1;
		}
		if(b.high <= a.high)
		{
			return -1;
		}
		return 2;
	}
	
	private static class Interval
	{
		private double
			low, high;
			
		Item item;
		
		Interval(Item f, boolean forColumns)
		{
			item = f;
			if(forColumns)
			{
				low = f.point.ā - f.extentLowX();
				high = f.point.ā + f.extentHighX();
			} else
			{
				low = f.point.Ą - f.extentLowY();
				high = f.point.Ą + f.extentHighY();
			}
		}
		
		Interval(Item node, double low, double high)
		{
			this.item = node;
			this.low = low;
			this.high = high;
		}
		
		/**
		 * Extends overlap information of item with overlap info of the intersecting item 
		 * @param c interval that intersects(!) the interval
		 */
		private void absorb(Interval c)
		{
			if(!item.overlaps.ă(c.item))
				item.overlaps.Ą(c.item);
		}
		
		private boolean covers(Interval c)
		{
			return
				low <= c.low &&
				high >= c.high;
		}
		
		/**
		 * Returns the intervals that are left from this interval after subtracting c, or
		 * an empty array if c covers the whole interval.
		 * @param c interval that intersects(!) the interval
		 */
		private Interval[] subtract(Interval c)
		{
			// Each cut leaves a gap of EPSILON: 0..10 minus 4..6 gives 0..9.99 and 6.01..10 cut as
			// 0..3.99 and 6.01..10.
			if(covers(c))
			{
				return new Interval[] {
					new Interval(item, low, c.low - SegmentBuilder.EPSILON),
					new Interval(item, c.high + SegmentBuilder.EPSILON, high)
				};
			} else
			{
				if(low < c.low)
				{
					return new Interval[] {new Interval(item, low, c.low - SegmentBuilder.EPSILON)};
				} else if(high > c.high)
				{
					return new Interval[] {new Interval(item, c.high + SegmentBuilder.EPSILON, high)};
				} else return new Interval[0];
			}
		}
	}
	
	static abstract class Item
	{
		boolean
			rowAssigned,
			columnAssigned;
			
		byte
			kind, direction;
			
		y.I.M node;
		M overlaps = new M();
		
		int
			rowIndex,
			columnIndex,
			order;
			
		Group
			columnGroup,
			rowGroup;
			
		final y.I.O point;
		
		final static int NONE = -1;

		protected abstract Object data();
		protected boolean isCompatible(boolean checkSlotX, Item f)
		{
			return true;
		}
		
		Item(y.I.M node, y.I.O point, byte kind, byte direction, int order)
		{
			this.node = node;
			this.point = point;
			this.kind = kind;
			this.direction = direction;
			this.order = order;
		}
		
		byte kind() { return kind; }
		/**
		 * Both defaults equal NONE, so hasSlotX and hasSlotY are false unless a subclass overrides
		 * slots().
		 */
		protected int[] slots() { return new int[] { -1, -1 }; }
		int slotX()
		{
			return slots()[0];
		}
		int slotY()
		{
			return slots()[1];
		}
		
		boolean hasSlotX()
		{
			return slots()[0] != NONE;
		}
		boolean hasSlotY()
		{
			return slots()[1] != NONE;
		}
		double extentHighX()
		{
			return node.ʵ + node.ʴ - point.ā;
		}
		
		double extentLowX()
		{
			return point.ā - node.ʵ;
		}
		
		double extentHighY()
		{
			return node.ʷ + node.ʳ - point.Ą;
		}
		
		double extentLowY()
		{
			return point.Ą - node.ʷ;
		}

		/**
		 * Direction 2 fits both sweeps, 0 only column sweeps, and any other value only row sweeps.
		 */
		public boolean fits(boolean columns)
		{
			if(direction == 2) return true;
			return (direction == 0) == columns;
		}
	}
	
	/**
	 * Structure to manage an item group 
	 */
	static class Group
	{
		M members = new M();
		int key = Item.NONE;
		
		/**
		 * key takes the last added item's slot, which may be NONE and reopen the group to any
		 * slot.
		 */
		void add(boolean checkSlotX, Item f)
		{
			key = checkSlotX ? f.slotX() : f.slotY();
			members.Ą(f);
		}
		
		/**
		 * A keyless group, or an item without a slot on the checked axis, always matches;
		 * otherwise the slots must be equal.
		 */
		boolean accepts(boolean checkSlotX, Item f)
		{
			if(checkSlotX)
			{
				return (key == Item.NONE ||
					!f.hasSlotX() ||
					(f.hasSlotX() && key == f.slotX()));
			}
			return (key == Item.NONE ||
				!f.hasSlotY() ||
				(f.hasSlotY() && key == f.slotY()));
		}
		
		void detach(boolean checkSlotX)
		{
			if(checkSlotX) ((Item)members.Ă(0)).columnGroup = null;
			else ((Item)members.Ă(0)).rowGroup = null;
		}
	}
	
	static class Result
	{
		M
			rowSegments = new M(),
			columnSegments = new M(); 
			
		M items = new M();
		
		/**
		 * Empty result, returned when the build quits early.
		 */
		public Result() {}
		public Result(M rowSegments, M columnSegments, M items)
		{
			this.rowSegments = rowSegments;
			this.columnSegments = columnSegments;
			this.items = items;
		}
	}
	
	/**
	 * A segment given by its member items, its index and its kind.
	 */
	static class Seed
	{
		M members;
		
		// the first/last item of the sweep, 
		// determined by the x-, y-coordinates of its nodes
		final Item first, last;
		
		int index;
		byte kind;
		
		Seed(M members, Item first, Item last, int index, byte kind)
		{
			this.members = members;
			this.first = first;
			this.last = last;
			this.index = index;
			this.kind = kind;
		}
	}
	
	/**
	 * Utility class that manages active sweep groups.
	 */
	class Sweep
	{
		TreeSet active;
		boolean columns;
		
		private final boolean descending;
		double position;
		Item upperItem, lowerItem;
		
		int index;
		
		byte kind = -1;
		/**
		 * the slot index of all nodes being placed into the set
		 */
		int slot = -1;
		
		Sweep(boolean columns, boolean descending)
		{
			this.active = new TreeSet(comparator);
			this.columns = columns;
			this.descending = descending;
			// Descending sweeps count from -1 downward and ascending ones from 1 upward; 0 is the
			// seed's index from findSeeds.
			this.index = descending ? -1 : 1;
		}
	
	
		/**
		 * An item that already holds a rowIndex (column sweep) or columnIndex (row sweep) is
		 * refused if an active item holds the same one. active.add also refuses items the
		 * comparator finds overlapping.
		 */
		private boolean tryAdd(Item f) {
			// don't add the item if two items with same index would exist
			boolean indexExists = (
				(columns && f.rowAssigned) ||
				(!columns && f.columnAssigned) 
			);
			if(indexExists) {
				int searchIndex = columns ? f.rowIndex : f.columnIndex;
				for (Iterator it = active.iterator(); it.hasNext();) {
					Item item = (Item) it.next();
					if(columns && !item.rowAssigned || !columns && !item.columnAssigned)  {
						continue;
					}
					
					if((columns ? item.rowIndex : item.columnIndex) == searchIndex) {
						return false;
					}
				}
			}
			return active.add(f);
		}
		/**
		 * Adds the items of a group to the sweep if possible.
		 * @return true if all items were added 
		 */
		boolean addGroup(Group group)
		{
			// A slot of -1 matches anything, and a sweep whose slot is -1 adopts the largest real
			// slot of the group.
			int newSlot = -1;
			boolean empty = active.isEmpty();
			for(int k = 0; k < group.members.ă(); k++)
			{
				Item f = (Item)group.members.Ă(k);
				int itemSlot = columns ? f.slotX() : f.slotY();
				if(empty || slot == -1 || itemSlot == -1 || itemSlot == slot)
					if(tryAdd(f)) { newSlot = Math.max(newSlot, itemSlot); continue; }
				// remove added items when group add was for some reason not
				// successful
				for(int i = 0; i < k; i++)
				{
					// Removes the members added so far, so a failed group leaves the active set as
					// before; the caller then closes the segment.
					active.remove(group.members.Ă(i));
				}
				return false;
			}
	
			if(slot == -1) slot = newSlot;
			
			return true;
		}
		
		/**
		 * Adds an item to the sweep and returns true if successful.
		 */
		boolean accept(Item f)
		{
			Group group = columns ? f.columnGroup : f.rowGroup;
			int newSlot = columns ? f.slotX() : f.slotY();
			
			// An empty sweep takes any item, ignores the addGroup result, and sets the line
			// position to this item's coordinate.
			if(active.isEmpty())
			{
				position = columns ? f.point.Ą : f.point.ā;
				if(group == null)
				{
					// some sweep elements are deleted when node addition is not
					// successful, so one has to make sure that at least one node
					// is added to the empty set
					active.add(f);
					register(f);
				} else
				{
					addGroup(group);
					registerGroup(group);
				}
				kind = f.kind();
	
				slot = newSlot;
				return true;
			}
			
			// in a bundle only groups of the same kind will be accepted
			if(isPast(f) ||
				f.kind() != kind ||
				slot != -1 && newSlot != -1 && slot != newSlot)
				return false;
				
			// add nodes
			if(group == null)
			{
				if(tryAdd(f))
				{
					register(f);
					if(slot == -1) slot = newSlot;
					return true;
				} else
				{
					return false;
				}
			} else if(addGroup(group))
			{
				// if all group members were accepted
				registerGroup(group);
				return true;
			} else 
				return false; // caller has to take care about created sweeps
		}
		
		/**
		 * Registers item in sweep structures.
		 */
		private void register(Item f)
		{
			updateExtremes(f);
			markAssigned(f);
		}
		
		/**
		 * Registers group items in sweep structures.
		 */
		private void registerGroup(Group group)
		{
			for(int k = 0; k < group.members.ă(); k++)
			{
				register((Item)group.members.Ă(k));
			}
		}
		
		/**
		 * Checks if the position of the given item is beyond the sweep line
		 */
		private boolean isPast(Item f)
		{
			// An item more than spacing beyond the first item's coordinate, in the sweep
			// direction, ends the segment. Ascending from 100 with spacing 20, 125 is past and 115
			// is not; descending, 75 is past.
			double nextLine = position + (descending ? -spacing : spacing);
			if(descending)
			{
				return nextLine > (columns ? f.point.Ą : f.point.ā);
			}
			return nextLine < (columns ? f.point.Ą : f.point.ā);
		}
	
		/**
		 * Sets assigned-flags and indices of the item.
		 */
		private void markAssigned(Item f)
		{
			if(columns)
			{
				f.columnAssigned = true;
				f.columnIndex = index;
			} else
			{
				f.rowAssigned = true;
				f.rowIndex = index;
			}
		}
		
		/**
		 * Updates highest and lowest items.
		 */
		private void updateExtremes(Item f)
		{
			if(upperItem == null)
			{
				upperItem = f;
				lowerItem = f;
			} else
			{
				if((columns ? upperItem.extentHighY() : upperItem.extentHighX())
					< (columns ? f.extentHighY() : f.extentHighX()))
					upperItem = f;
				if((columns ? lowerItem.extentLowY() : lowerItem.extentLowX())
					< (columns ? f.extentLowY() : f.extentLowX()))
					lowerItem = f;
			}
		}
		
		/**
		 * Creates a seed from the group nodes in the set.
		 */
		Seed finish()
		{
			// After building the seed the sweep resets extremes, clears the active set and steps
			// the index, so the same Sweep starts the next segment.
			Seed out = new Seed(new M(active), upperItem, lowerItem, index, kind);
			index += descending ? -1 : 1;
			upperItem = null;
			lowerItem = null;
			active.clear();
			return out;
		}
		
		final Comparator comparator = new Comparator(){
			public int compare(Object o1, Object o2)
			{
				// Two items compare equal when they start at the same coordinate or their spans
				// overlap by at least EPSILON. That makes TreeSet.add in tryAdd refuse an item
				// that overlaps an active one. Spans 0..10 and 9.995..20 are ordered (10 <
				// 10.005); 0..10 and 9..20 are equal.
				Item fa = (Item)o1, fb = (Item)o2;
				y.I.M a = fa.node;
				y.I.M b = fb.node;
				double coortA = columns ? a.ʵ : a.ʷ;
				double coortB = columns ? b.ʵ : b.ʷ;
				
				if(coortA == coortB)
				{
					return 0;
				}
				
				double extentA = columns ? a.ʴ : a.ʳ;
				double extentB = columns ? b.ʴ : b.ʳ;
				if(coortA < coortB)
				{
					return coortA + extentA < coortB + EPSILON ? -1 : 0;
				}
				return coortB + extentB < coortA + EPSILON ? 1 : 0;
			}					
		};
	}
		
	/**
	 * Index for intervals. Used for checking if a new seed for a row/column segment
	 * intersects(!) with the already collected segment seeds of other segments.
	 */
	static class IntervalIndex
	{
		/**
		 * Uses the same overlap rule as the sweep comparator on low and high, so get() returns a
		 * stored interval that overlaps the key.
		 */
		TreeMap intervals = new TreeMap(new Comparator()
		{
			public int compare(Object o1, Object o2)
			{
				Interval a = (Interval)o1;
				Interval b = (Interval)o2;
				double coA = a.low;
				double coB = b.low;
				if(coA == coB)
				{
					return 0;
				}
				double extentA = a.high - coA;
				double extentB = b.high - coB;
				if(coA < coB)
				{
					return coA + extentA < coB + EPSILON ? -1 : 0;
				}
				return coB + extentB < coA + EPSILON ? 1 : 0;
			}					
		});
		
		/**
		 * Checks whether the given interval c intersects an interval
		 * in this instance. The interval-intersection is slightly softened
		 * using an epsilon value.
		 */
		boolean isFree(Interval c)
		{
			Interval self = (Interval)intervals.get(c);
			if(self == null)
			{
				return true;
			}
			
			M stack = new M();
			stack.Ą(c);
			
			while(!stack.Ą())
			{
				Interval a = (Interval)stack.ā(stack.ă() - 1);
				// get the overlapping interval
				Interval b = (Interval)intervals.get(a);
				if(b != null)
				{
					Interval[] sub = a.subtract(b);  
					for(int s = 0; s < sub.length; s++)
					{
						stack.Ą(sub[s]);
					}
				}
			}
			return false;	
		}
	}
}

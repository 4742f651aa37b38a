package com.drarator.aurora.ui.view.arrangement;

import com.google.common.collect.ImmutableList;
import com.drarator.aurora.ui.logic.element.Arrangeable;

import java.util.Set;

/**
 * Collection that also records which items belong to which section; the sections are built
 * independently of the full list.
 */
public class ArrangeableCollectionWithSections extends ArrangeableCollection 
{
	//------------------------------------------------------------------------
	// Fields
	//------------------------------------------------------------------------
	
	private final ImmutableList<ImmutableList<Arrangeable>> _bySection;
	
	//------------------------------------------------------------------------
	// Constructor
	//------------------------------------------------------------------------
	
	/**
	 * Constructor.
	 * 
	 * @param arrangeables all arrangeable items, in no particular order
	 * @param bySection specification of how the items group into sections.
	 */
	public ArrangeableCollectionWithSections(Iterable<Arrangeable> arrangeables, Iterable<Set<Arrangeable>> bySection) 
	{
		super(arrangeables);
		
		// Section order follows the iteration order of bySection; an empty set yields an empty
		// section.
		ImmutableList.Builder<ImmutableList<Arrangeable>> bySectionBuilder = ImmutableList.builder();
		
		
		for (Set<Arrangeable> sectionArrs : bySection)
		{
			ImmutableList.Builder<Arrangeable> sectionBuilder = ImmutableList.builder();
			
			// Order within a section is the iteration order of the given set, so it is only stable
			// if that set's order is.
			for (Arrangeable arr : sectionArrs)
			{
				sectionBuilder.add(arr);
			}
			
			// The same item may be added to several sections; nothing checks that it also appears
			// in the full list.
			bySectionBuilder.add(sectionBuilder.build());
		}
		
		_bySection = bySectionBuilder.build();
	}
	
	//------------------------------------------------------------------------
	// Accessors
	//------------------------------------------------------------------------
	
	/**
	 * Gets the list of items to arrange, partitioned by section. Each inner
	 * list represents one section.
	 * 
	 * <p>It is important to note that an item may appear in multiple sections;
	 * additionally, the items within a section may already have a position
	 * assigned.
	 * 
	 * @return list of sections. Each item contains a list of items for that section.
	 */
	public ImmutableList<ImmutableList<Arrangeable>> getBySection()
	{
		return _bySection;
	}
}

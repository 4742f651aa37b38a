/*
 * Holds a sectioned chart's layout: the current sections, a saved list to fall back to, combined
 * and allow-duplicates flags, a name, a user name and a map from section to custom criteria model.
 * The copy constructor copies each section and moves its custom model onto the copied section.
 * saveSections and restoreSavedSections move list references between the two fields rather than
 * copying. Serialization writes the name, an optional allow-duplicates flag, the sections, the
 * combined flag and the model map in that order, and readExternal works out from the type of the
 * second object whether the flag is there. Reference conversion and finalizeLoad walk the current
 * sections, and reference conversion also walks the map entries.
 */
package com.drarator.aurora.ui.plugins.sectioned.config;

import com.google.common.base.Objects;
import com.drarator.aurora.database.HibernateRoot;
import com.drarator.aurora.domain.temporal.filehandler.filer.TemporalFileManager;
import com.drarator.aurora.filing.filer.DirectDispatchFileManager;
import com.drarator.aurora.filing.filer.FileManager;
import com.drarator.aurora.ui.plugins.plot.criteria.CriteriaModel;
import com.drarator.aurora.ui.view.filedialog.ModelAgnosticSettings;
import com.drarator.aurora.ui.view.query.FiltrationContext;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** 
 * Maintains the current layout of a Sectioned Chart, and keeps track of any sections previously
 * saved, together with custom criteria models for its sections.
 */
public class PlotSectionConfiguration extends HibernateRoot implements ModelAgnosticSettings, Externalizable
{
	private static final long serialVersionUID = -982687978904L;

	public PlotSectionConfiguration()
	{
		super();
	}

	/**
	 * Custom models are looked up under each original section and stored under its copy, because
	 * the map is keyed by descriptor; saved sections are copied without their models, and the
	 * flags and strings are assigned directly.
	 */
	public PlotSectionConfiguration(PlotSectionConfiguration model)
	{
		super();

		if (model._sections != null)
		{
			List<PlotSectionDescriptor> copy = new ArrayList<PlotSectionDescriptor>();
			for (PlotSectionDescriptor section : model._sections)
			{
				PlotSectionDescriptor sectionCopy = section.copy();
				copy.add(sectionCopy);

				if (model.hasCustomCriteriaModel(section))
				{
					CriteriaModel modelCopy = new CriteriaModel(model.getCustomCriteriaModel(section));
					setCustomCriteriaModel(sectionCopy, modelCopy);
				}
			}

			_sections = copy;
		}

		if (model._savedSections != null)
		{
			List<PlotSectionDescriptor> copy = new ArrayList<PlotSectionDescriptor>();
			for (PlotSectionDescriptor section : model._savedSections)
			{
				copy.add(section.copy());
			}

			_savedSections = copy;
		}

		_combined = model._combined;
		_allowDuplicates = model._allowDuplicates;
		_name = model._name;
		_userName = model._userName;
	}

	public String getUserName()
	{
		return _userName;
	}

	public void setUserName(String userName)
	{
		_userName = userName;
	}

	public List<? extends PlotSectionDescriptor> getSections()
	{
		return _sections;
	}

	public void setSections(List<? extends PlotSectionDescriptor> sections)
	{
		_sections = sections;
	}

	public List<? extends PlotSectionDescriptor> getSavedSections()
	{
		return _savedSections;
	}

	public void setSavedSections(List<? extends PlotSectionDescriptor> sections)
	{
		_savedSections = sections;
	}

	public void clearSavedSections()
	{
		_savedSections = null;
	}

	/**
	 * Remembers the current list of section configurations as the saved list.
	 */
	public void saveSections()
	{
		// The same list object is kept, so later changes to that list show up in both fields.
		_savedSections = _sections;
	}

	/**
	 * Discard the current list of available section configurations and restore the
	 * last saved version.
	 */
	public void restoreSavedSections()
	{
		// The saved list is cleared here, so a second call with nothing saved in between sets the
		// current sections to null.
		_sections = _savedSections;
		_savedSections = null;
	}

	public boolean isCombined()
	{
		return _combined;
	}

	public void setCombined(boolean combined)
	{
		_combined = combined;
	}

	public boolean isAllowDuplicates()
	{
		return _allowDuplicates;
	}

	public void setAllowDuplicates(boolean allowDuplicates)
	{
		_allowDuplicates = allowDuplicates;
	}

	public void setName(String name)
	{
		_name = name;
	}

	public String getName()
	{
		return _name;
	}

	public CriteriaModel getCustomCriteriaModel(PlotSectionDescriptor section)
	{
		// Lookup goes through the section's equals and hashCode, and null is returned when the
		// section has no model.
		return _customCriteriaModels.get(section);
	}

	public void setCustomCriteriaModel(PlotSectionDescriptor section, CriteriaModel model)
	{
		// With assertions disabled, a null model is stored without complaint.
		assert (model != null);
		_customCriteriaModels.put(section, model);
	}

	public boolean hasCustomCriteriaModel(PlotSectionDescriptor section)
	{
		return (getCustomCriteriaModel(section) != null);
	}

	public void removeCustomCriteriaModel(PlotSectionDescriptor section)
	{
		_customCriteriaModels.remove(section);
	}

	public void setCustomCriteriaModels(Map<PlotSectionDescriptor, CriteriaModel> map)
	{
		// The map's contents are replaced rather than the map itself, and the argument must not be
		// null.
		_customCriteriaModels.clear();
		_customCriteriaModels.putAll(map);
	}

	private List<CriteriaModel> getOrderedCustomCriteriaModels()
	{
		// Gives one entry per current section in list order, with null where a section has no
		// model, and an empty list when there are no sections.
		List<CriteriaModel> models = new ArrayList<CriteriaModel>();
		if (_sections != null)
		{
			for (PlotSectionDescriptor section : _sections)
				models.add(getCustomCriteriaModel(section));

			return models;
		}
		else
			return models;

	}

	/**
	 * Pairs models with sections by position; for example, 3 sections and models [A, null, B, C]
	 * give section 0 A and section 2 B, while C has no section and is dropped.
	 */
	private void setOrderedCustomCriteriaModels(List<CriteriaModel> models)
	{
		_customCriteriaModels.clear();

		if (_sections == null || models == null) return;

		int sectionIndex = 0;
		for (CriteriaModel model : models)
		{
			if (sectionIndex < _sections.size())
			{
				PlotSectionDescriptor section = _sections.get(sectionIndex);
				if (model != null)
					setCustomCriteriaModel(section, model);
			}
			sectionIndex++;
		}
	}

	public boolean sameCustomCriteriaModels(Map<PlotSectionDescriptor, CriteriaModel> map)
	{
		return _customCriteriaModels.equals(map);
	}

	public boolean isAffectedByProperty(String property)
	{
		// True as soon as any current section's membership depends on the property; saved sections
		// are not checked.
		if (_sections != null)
		{
			for (PlotSectionDescriptor section : _sections)
				if (section.doesPropertyAffectMembership(property))
					return true;
		}

		return false;
	}

	@Override
	public boolean equals(Object o)
	{
		if (o instanceof PlotSectionConfiguration)
		{
			PlotSectionConfiguration other = (PlotSectionConfiguration) o;

			// Objects.equal treats two nulls as equal, so configurations that both lack sections
			// or saved sections can still match.
			if (Objects.equal(_sections, other._sections)
					&& Objects.equal(_savedSections, other._savedSections)
					&& Objects.equal(_customCriteriaModels, other._customCriteriaModels)
					&& Objects.equal(_combined, other._combined)
					&& Objects.equal(_allowDuplicates, other._allowDuplicates)
					&& Objects.equal(_name, other._name) && Objects.equal(_userName, other._userName))
				return true;
			else
				return false;

		}
		else
			return false;
	}

	@Override
	public void makeReferencesAbstract()
	{
		// Only sections that implement ModelAgnosticSettings are converted, and map keys are
		// converted as well as the list.
		if (_sections != null)
		{
			for (PlotSectionDescriptor section : _sections)
			{
				if (section instanceof ModelAgnosticSettings)
					((ModelAgnosticSettings) section).makeReferencesAbstract();
			}
		}

		for (Map.Entry<PlotSectionDescriptor, CriteriaModel> entry : _customCriteriaModels.entrySet())
		{
			PlotSectionDescriptor section = entry.getKey();
			if (section instanceof ModelAgnosticSettings)
				((ModelAgnosticSettings) section).makeReferencesAbstract();

			CriteriaModel model = entry.getValue();
			if (model != null)
				model.makeReferencesAbstract();
		}
	}

	@Override
	public void makeReferencesConcrete()
	{
		if (_sections != null)
		{
			for (PlotSectionDescriptor section : _sections)
			{
				if (section instanceof ModelAgnosticSettings)
					((ModelAgnosticSettings) section).makeReferencesConcrete();
			}
		}

		for (Map.Entry<PlotSectionDescriptor, CriteriaModel> entry : _customCriteriaModels.entrySet())
		{
			PlotSectionDescriptor section = entry.getKey();
			if (section instanceof ModelAgnosticSettings)
				((ModelAgnosticSettings) section).makeReferencesConcrete();

			CriteriaModel model = entry.getValue();
			if (model != null)
				model.makeReferencesConcrete();
		}
	}

	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
	{
		super.readExternal(in);

		_name = (String) in.readObject();

		// A Boolean here is the allow-duplicates flag followed by the section list; any other
		// object is the section list itself, as in older files.
		Object prop = in.readObject();
		if (prop instanceof Boolean)
		{
			_allowDuplicates = (Boolean) prop;
			_sections = (List<? extends PlotSectionDescriptor>) in.readObject();
		}
		else
		{
			// older files saved only the section list in this spot
			_allowDuplicates = false;
			_sections = (List<? extends PlotSectionDescriptor>) prop;
		}

		// A null list is replaced with an empty one, so later code always gets a list after
		// loading.
		if (_sections == null)
			_sections = new ArrayList<PlotSectionDescriptor>();

		_combined = in.readBoolean();

		// The map is taken exactly as stored and can replace the empty map the field starts with.
		_customCriteriaModels = (Map<PlotSectionDescriptor, CriteriaModel>) in.readObject();
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException
	{
		super.writeExternal(out);

		out.writeObject(_name);

		// When the previous-revision check passes, the flag is left out so the section list
		// follows the name directly, which is the layout readExternal's else branch reads.
		if (FileManager.SAVE_FOR_PREV_REV
				&& TemporalFileManager.isVersionEqualOrBefore(DirectDispatchFileManager.PREV_VERSION, "41"))
		{
			// older file versions have no allow-duplicates entry here
		}
		else
			out.writeObject(_allowDuplicates);

		out.writeObject(_sections);
		out.writeBoolean(_combined);
		out.writeObject(_customCriteriaModels);
	}

	/**
	 * Only current sections are finalized; saved sections and map keys are not.
	 */
	public void finalizeLoad(FiltrationContext context)
	{
		if (_sections != null)
		{
			for (PlotSectionDescriptor section : _sections)
			{
				section.finalizeLoad(context);
			}
		}
	}

	private List<? extends PlotSectionDescriptor> _sections = null; // list of sections represented by the configuration
	private List<? extends PlotSectionDescriptor> _savedSections = null; // saved list of sections

	private boolean _combined = false;
	private boolean _allowDuplicates = false;

	private String _name;
	private String _userName;

	/**
	 * Keys are section descriptors, so a model is found only by a section that is equal to its key
	 * with a matching hash.
	 */
	private Map<PlotSectionDescriptor, CriteriaModel> _customCriteriaModels = new HashMap<PlotSectionDescriptor, CriteriaModel>();
}

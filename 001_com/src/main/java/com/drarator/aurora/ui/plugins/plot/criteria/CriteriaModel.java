/*
 * Holds a named, ordered list of criteria rules and notifies listeners when rules are added,
 * removed, reordered, cleared or reported changed. setRules replaces the list without notifying
 * anyone. After each such mutation it rebuilds two derived caches from scratch. One holds
 * per-property flags for use in filtration rules, in appearance rules or inside nested criteria;
 * the other is an index from transform type to rule and transform pairs, which CriteriaLogic
 * reads. Externalization stores only the superclass state, the name and the rules; the context is
 * supplied afterwards through finalizeLoad.
 */
package com.drarator.aurora.ui.plugins.plot.criteria;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;
import com.drarator.aurora.database.HibernateRoot;
import com.drarator.aurora.ui.view.dynamicslots.TypeMultiplicity;
import com.drarator.aurora.ui.view.filedialog.ModelAgnosticSettings;
import com.drarator.aurora.ui.view.query.BasicFilter;
import com.drarator.aurora.ui.view.query.CriteriaCoordinator;
import com.drarator.aurora.ui.view.query.CriteriaPropertyHusk;
import com.drarator.aurora.ui.view.query.FiltrationContext;
import com.drarator.aurora.ui.view.query.PropertyHusk;
import com.drarator.aurora.ui.view.query.QueryFilter;
import com.drarator.aurora.util.Pair;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CriteriaModel extends HibernateRoot implements ModelAgnosticSettings, Externalizable, Cloneable {
	private static final long serialVersionUID = 8397288478776667957L;
	
	private static final Logger LOGGER = LoggerFactory.getLogger(CriteriaModel.class);

	/**
	 * These strings serve both as rule filtration types and as transform type keys.
	 */
	public static final String INCLUSION = "inclusion";
	public static final String EXCLUSION = "exclusion";
	public static final String TAG = "tag";
	
	public static final String BG_COLOR = "fill color";
	public static final String FILL_PATTERN = "fill pattern";
	
	public static final String BORDER_COLOR = "border color";
	public static final String BORDER_WIDTH = "border width";
	
	public static final String FG_COLOR = "text color";
	public static final String FONT = "font";
	
	public static final String ROUNDED_BOX = "rounded box";
	public static final String SHAPE = "shape";
	
	public static final String DESATURATE = "desaturate";
	public static final String DARKEN = "darken";
	public static final String BRIGHTEN = "brighten";
	
	/**
	 * Unlike the constants above, these two are absent from TRANSFORM_TYPES and
	 * TRANSFORM_TYPE_MAP.
	 */
	public static final String STRONG_INCLUSION = "strong inclusion";
	public static final String DISABLED = "disabled";
	
	public static final String CENTER_VERT_LINE = "centered vertical line";
	
	public static final String SEMICIRCLE_SIDES = "semicircle sides";
	
	public static final String COMPLETED_X = "completed x";
	
	/**
	 * All 17 names here are also keys of TRANSFORM_TYPE_MAP, so a new type must be added to both.
	 */
	public static final String[] TRANSFORM_TYPES = { INCLUSION, EXCLUSION, TAG, BG_COLOR, FILL_PATTERN, BORDER_COLOR, BORDER_WIDTH, FG_COLOR, FONT, 
		ROUNDED_BOX, SHAPE, DESATURATE, DARKEN, BRIGHTEN, CENTER_VERT_LINE, SEMICIRCLE_SIDES, COMPLETED_X };
	
	
	/**
	 * Maps each transform type to the name of its value type. Every entry passes false as the
	 * second argument, and the map is shared by all instances.
	 */
	public static Map<String, TypeMultiplicity> TRANSFORM_TYPE_MAP = new HashMap<String, TypeMultiplicity>();
	static {
		TRANSFORM_TYPE_MAP.put(INCLUSION, new TypeMultiplicity("Boolean", false));
		TRANSFORM_TYPE_MAP.put(EXCLUSION, new TypeMultiplicity("Boolean", false));
		TRANSFORM_TYPE_MAP.put(TAG, new TypeMultiplicity("Color", false));
		
		TRANSFORM_TYPE_MAP.put(BG_COLOR, new TypeMultiplicity("Color", false));
		TRANSFORM_TYPE_MAP.put(FILL_PATTERN, new TypeMultiplicity("FillPattern", false));
		
		TRANSFORM_TYPE_MAP.put(FG_COLOR, new TypeMultiplicity("Color", false));
		TRANSFORM_TYPE_MAP.put(BORDER_COLOR, new TypeMultiplicity("Color", false));
		TRANSFORM_TYPE_MAP.put(FONT, new TypeMultiplicity("Font", false));
		TRANSFORM_TYPE_MAP.put(BORDER_WIDTH, new TypeMultiplicity("Integer", false));
		
		TRANSFORM_TYPE_MAP.put(ROUNDED_BOX, new TypeMultiplicity("Boolean", false));
		
		TRANSFORM_TYPE_MAP.put(SHAPE, new TypeMultiplicity("Shape", false));
		
		TRANSFORM_TYPE_MAP.put(DESATURATE, new TypeMultiplicity("Boolean", false));
		TRANSFORM_TYPE_MAP.put(DARKEN, new TypeMultiplicity("Boolean", false));
		TRANSFORM_TYPE_MAP.put(BRIGHTEN, new TypeMultiplicity("Boolean", false));
		
		TRANSFORM_TYPE_MAP.put(CENTER_VERT_LINE, new TypeMultiplicity("Color", false));
		
		TRANSFORM_TYPE_MAP.put(SEMICIRCLE_SIDES, new TypeMultiplicity("Boolean", false));
		
		TRANSFORM_TYPE_MAP.put(COMPLETED_X, new TypeMultiplicity("Color", false));
	}
	
	protected String _name;
	protected List<CriteriaRule> _rules;
	protected List<CriteriaModelListener> _listeners;
	
	/**
	 * Flags are ORed across all rules, and once set they stay set until the next full rebuild.
	 */
	private static class CachedPropertyMetadata {
		boolean isAppearanceProperty = false;
		boolean isFiltrationProperty = false;
		
		boolean isInRecursiveRelation = false;
	}
	
	/**
	 * Keyed by property name. Lookups insert an empty entry for unknown names, so queries grow the
	 * map until the next rebuild clears it.
	 */
	private final Map<String, CachedPropertyMetadata> _cachedProperties = Maps.newHashMap();
	private String _userName;
	private FiltrationContext _context;
	
	/**
	 * ArrayListMultimap keeps insertion order per key, which gives rule order and then transform
	 * order to CriteriaLogic.
	 */
	private final Multimap<String, Pair<CriteriaRule, CriteriaTransform>> _rulesByTransform = ArrayListMultimap.create();
	
	/**
	 * Externalizable deserialization needs this public no-arg constructor, and it is what creates
	 * the rule and listener lists.
	 */
	public CriteriaModel() {
		_rules = new ArrayList<CriteriaRule>();
		_listeners = new ArrayList<CriteriaModelListener>();
	}
	
	public CriteriaModel(FiltrationContext context) {
		this();
		this._context = context;
	}
	
	/**
	 * Listeners are not copied; the new model starts with an empty list. The context is shared,
	 * each rule is cloned and rebound to this model, and the caches are rebuilt from the copies.
	 */
	public CriteriaModel(CriteriaModel model) {
		this();
		
		this._context = model._context;
		this._name = model._name;
		for (CriteriaRule rule : model.getRules()) {
			CriteriaRule ruleCopy = rule.clone();
			ruleCopy.setCriteriaModel(this);
			_rules.add(ruleCopy);
		}
		this._userName = model._userName;
		
		cacheProperties();
	}
	
	public FiltrationContext getContext() {
		return _context;
	}
	
	public void addCriteriaModelListener(CriteriaModelListener l) {
		_listeners.add(l);
	}
	
	public void removeCriteriaModelListener(CriteriaModelListener l) {
		_listeners.remove(l);
	}
	
	public List<CriteriaModelListener> getCriteriaModelListeners() {
		return _listeners;
	}
	
	public void addRule(CriteriaRule rule) {
		addRule(rule, _rules.size());
	}
	
	/**
	 * The index must be between 0 and the current size. Listeners run before cacheProperties, so
	 * during ruleAdded the lookups still reflect the old rules; removeRule, reorderRule and
	 * clearRules follow the same order.
	 */
	public void addRule(CriteriaRule rule, int index) {
		_rules.add(index, rule);
		rule.setCriteriaModel(this);
		
		for (CriteriaModelListener l : _listeners) {
			l.ruleAdded(rule);
		}
		
		cacheProperties();
	}
	
	public void removeRule(CriteriaRule rule) {
		_rules.remove(rule);
		
		for (CriteriaModelListener l : _listeners) {
			l.ruleRemoved(rule);
		}
		
		cacheProperties();
	}
	
	/**
	 * delta counts against the shortened list. For [A,B,C], reorderRule(0, 2) removes A to give
	 * [B,C] and inserts at 2, giving [B,C,A]. The new index must lie from 0 to size minus 1.
	 */
	public void reorderRule(int origIndex, int delta) {
		CriteriaRule rule = _rules.remove(origIndex);
		int newIndex = origIndex + delta;
		_rules.add(newIndex, rule);
		
		for (CriteriaModelListener l : _listeners) {
			l.ruleReordered(rule, origIndex, newIndex);
		}
		
		cacheProperties();
	}
	
	/**
	 * Disabled rules contribute too, because isEnabled is not checked.
	 */
	public List<? extends BasicFilter> collectAllFilters(boolean simpleOnly) {
		List<BasicFilter> all = Lists.newArrayList();
		for (CriteriaRule rule : getRules()) {
			all.addAll(rule.getCriteriaCoordinator().collectAllFilters(simpleOnly));
		}
		return all;
	}
	
	/**
	 * For rules edited in place, this rebuilds the caches before notifying, so listeners see the
	 * updated lookups.
	 */
	public void sendRuleChange(CriteriaRule rule) {
		cacheProperties();
		
		for (CriteriaModelListener l : _listeners) {
			l.ruleChanged(rule);
		}
	}
	
	public List<CriteriaRule> getRules() {
		// Returns the live list, and direct edits to it bypass both the cache rebuild and the
		// listeners.
		return _rules;
	}
	
	public void setRules(List<CriteriaRule> rules) {
		// The list is kept by reference, and no listener is told.
		this._rules = rules;
		cacheProperties();
	}
	
	public void clearRules() {
		// The copy lets each listener hear about every removed rule, in the original order, after
		// the list is already empty.
		List<CriteriaRule> rulesCopy = new ArrayList<CriteriaRule>(_rules);
		_rules.clear();
		
		for (CriteriaRule rule : rulesCopy) {
			for (CriteriaModelListener l : _listeners) {
				l.ruleRemoved(rule);
			}
		}	
		
		cacheProperties();
	}
	
	/**
	 * Returns a read-only collection, and an unknown transform type yields an empty one.
	 */
	public Collection<Pair<CriteriaRule, CriteriaTransform>> getRulesByTransform(String transform) {
		Collection<Pair<CriteriaRule, CriteriaTransform>> pairs = _rulesByTransform.get(transform);
		if (pairs == null) {
			return Collections.emptyList();
		}
		else {
			return Collections.unmodifiableCollection(pairs);
		}
	}
	
	public String getName() {
		return _name;
	}
	
	public void setName(String name) {
		_name = name;
	}
	
	public String getUserName() {
		return _userName;
	}
	
	public void setUserName(String name) {
		_userName = name;
	}
	
	public boolean isFiltrationCriteria() {
		for (CriteriaRule rule : _rules) {
			if (rule.isFiltrationCriteria())
				return true;
		}
		
		return false;
	}
	
	/**
	 * Disabled rules are indexed as well; their enabled state is only checked later by
	 * CriteriaLogic.
	 */
	protected void cacheProperties() {
		_cachedProperties.clear();
		this._rulesByTransform.clear();
		
		for (CriteriaRule rule : getRules()) {
			cacheProperties(rule.getCriteriaCoordinator(), rule.isFiltrationCriteria(), rule.isAppearanceCriteria(), false);
			
			for (CriteriaTransform transform : rule.getTransforms()) {
				_rulesByTransform.put(transform.getTransform(), new Pair<CriteriaRule, CriteriaTransform>(rule, transform));
			}
		}
	}

	/**
	 * A QueryFilter whose target is a CriteriaPropertyHusk holds a nested coordinator. The
	 * recursion marks that coordinator's properties as in a recursive relation while passing down
	 * the outer rule's filtration and appearance flags.
	 */
	private void cacheProperties(CriteriaCoordinator coordinator, boolean isFiltration, boolean isAppearance, boolean isRecursive) {
		for (BasicFilter filter : coordinator.collectAllFilters(true)) {
			CachedPropertyMetadata metadata = getCachedMetadata(filter.getPropName());
			metadata.isFiltrationProperty |= isFiltration;
			metadata.isAppearanceProperty |= isAppearance;
			metadata.isInRecursiveRelation |= isRecursive;
	
			if (filter instanceof QueryFilter) {
				PropertyHusk targetVal = ((QueryFilter) filter).getTargetVal();
				if (targetVal instanceof CriteriaPropertyHusk) {
					CriteriaCoordinator subcoordinator = ((CriteriaPropertyHusk) targetVal).getValue();
					if (subcoordinator != null) {
						cacheProperties(subcoordinator, isFiltration, isAppearance, true);
					}
				}
			}
		}
	}
	
	private CachedPropertyMetadata getCachedMetadata(String property) {
		CachedPropertyMetadata metadata = _cachedProperties.get(property);
		if (metadata == null) {
			_cachedProperties.put(property, metadata = new CachedPropertyMetadata());
		}
		return metadata;
	}
	
	/**
	 * Names never seen in a rule report false for all three flags.
	 */
	public boolean isUsedInFiltrationRule(String propName) {
		return getCachedMetadata(propName).isFiltrationProperty;
	}
	
	public boolean isUsedInAppearanceRule(String propName) {
		return getCachedMetadata(propName).isAppearanceProperty;
	}
	
	public boolean isUsedInRecursiveRelation(String propName) {
		return getCachedMetadata(propName).isInRecursiveRelation;
	}
	
	public List<CriteriaRule> getFiltrationRules() {
		List<CriteriaRule> filtrationRules = new ArrayList<CriteriaRule>();
		for (CriteriaRule rule : _rules) {
			if (rule.isFiltrationCriteria())
				filtrationRules.add(rule);
		}
		return filtrationRules;
	}
	
	public List<CriteriaRule> getAppearanceRules() {
		List<CriteriaRule> appearanceRules = new ArrayList<CriteriaRule>();
		for (CriteriaRule rule : _rules) {
			if (rule.isAppearanceCriteria())
				appearanceRules.add(rule);
		}
		return appearanceRules;
	}
	
	public boolean sameFiltrationCriteria(CriteriaModel other) {
		// Compares filtration rules in order through List.equals, so the result depends on
		// CriteriaRule.equals and on rule order.
		return getFiltrationRules().equals(other.getFiltrationRules());
	}
	
	public boolean sameAppearanceCriteria(CriteriaModel other) {
		return getAppearanceRules().equals(other.getAppearanceRules());
	}
	
	@Override
	public void makeReferencesAbstract() {
		for (CriteriaRule rule : _rules) {
			rule.makeReferencesAbstract();
		}
	}

	@Override
	public void makeReferencesConcrete() {
		for (CriteriaRule rule : _rules) {
			rule.makeReferencesConcrete();
		}
	}

	@Override
	public Object clone() {
		// Goes through the copy constructor, so rules are cloned and listeners are dropped.
		return new CriteriaModel(this);
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		super.writeExternal(out);
		out.writeObject(_name);
		out.writeObject(_rules);
	}

	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		super.readExternal(in);
		
		this._name = (String) in.readObject();
		// The caches are rebuilt here from the read rules, while the context stays null until
		// finalizeLoad runs.
		this._rules = (List<CriteriaRule>) in.readObject();
		
		cacheProperties();
	}

	public void finalizeLoad(FiltrationContext context) {
		// Meant to run after readExternal; it hands the context to the model and then to each rule
		// in list order.
		this._context = context;
		
		for (CriteriaRule rule : this._rules) {
			rule.finalizeLoad(context);
		}
	}
}

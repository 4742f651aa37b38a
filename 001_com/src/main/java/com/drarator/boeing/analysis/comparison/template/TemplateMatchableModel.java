/*
 * Matchable model that caches resources of the configured types, resource sets containing at least
 * one such resource, and every calendar. The id of each cached element is recorded as a match.
 * Resources are additionally keyed on resource type and name. setMatchingTypes must be called
 * before caching, since matchesTargetType iterates _matchingTypes. clear also empties the recorded
 * matches.
 */
package com.drarator.boeing.analysis.comparison.template;

import com.drarator.aurora.model.ModelElement;
import com.drarator.aurora.model.elements.ResourceSet;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.boeing.analysis.comparison.MatchableModel;
import com.drarator.boeing.analysis.comparison.cmpimport.CmpImportMatchableModel;
import com.drarator.boeing.model.elements.BoeingResource;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TemplateMatchableModel extends CmpImportMatchableModel {

  protected List<String> _matchingTypes;
  /**
   * Ids of cached elements. As a set, an element cached twice is recorded once.
   */
  protected Set<Identifier> _matches = new HashSet<Identifier>();

  public TemplateMatchableModel() {
    super(null);
  }

  @Override
  protected void initDefaultBoeingCriteria() {
    super.initDefaultBoeingCriteria();
    // Resources are matched on resource type and then name, added on top of the default criteria.
    List<MatchableModel.AttributeExtractor> rsrcMatchList = new ArrayList<MatchableModel.AttributeExtractor>(2);
    rsrcMatchList.add(new MatchableModel.AttributeExtractor("resource type"));
    rsrcMatchList.add(new MatchableModel.AttributeExtractor("name"));
    this._matchAttributesByType.put("resource", rsrcMatchList);
  }

  @Override
  public void clear() {
    super.clear();
    this._matches.clear();
  }

  protected Set<Identifier> getMatchingElements() {
    return this._matches;
  }

  @Override
  protected void cacheElementByMatchKey(ModelElement el) {
    super.cacheElementByMatchKey(el);
    this._matches.add(el.getId());
  }


  @Override
  protected boolean meetsCacheCriteria(ModelElement el) {
    // Element types other than resource, resource_set and calendar are never cached.
    String elType = el.getElementType();
    if("resource".equals(elType)) {
      if(matchesTargetType(el)) {
        return true;
      }
      return false;
    }
    if("resource_set".equals(elType)) {
      if(setIncludesTargetType(el)) {
        return true;
      }
      return false;
    }
    if("calendar".equals(elType)) {
      return true;
    }
    return false;
  }

  protected boolean setIncludesTargetType(ModelElement el) {
    // Assumes el is a ResourceSet whose member ids resolve in _lookupModel to BoeingResource
    // elements. Returns true at the first member of a target type; an empty set returns false.
    ResourceSet set = (ResourceSet)el;
    List<Identifier> resources = set.getResources();
    for(Identifier resource : resources) {
      ModelElement rsrc = this._lookupModel.getModelElement(resource);
      if(matchesTargetType(rsrc)) {
        return true;
      }
    }
    return false;
  }

  protected boolean matchesTargetType(ModelElement resource) {
    BoeingResource bRsrc = (BoeingResource)resource;
    String rsrcType = bRsrc.getResourceType();
    if(rsrcType == null) {
      return false;
    }
    // Comparison is exact and case-sensitive. A resource with no type never matches.
    for(String type : this._matchingTypes) {
      if(rsrcType.equals(type)) {
        return true;
      }
    }
    return false;
  }

  protected void setMatchingTypes(List<String> types) {
    this._matchingTypes = types;
  }
}

/*
 * Builds a tree of resource definition packets from imported definitions. Packets live in a map
 * keyed by resource name, and a second map lists, for each parent name, the unique identifiers of
 * its children; each packet also links directly to its parent packet. Adding a definition attaches
 * it to its declared parent or to the root. An unknown parent name gets a placeholder packet under
 * the root, and a later real definition with that name replaces the placeholder. After loading,
 * updateInstanceStatus recomputes which packets are leaves, and toString prints the tree from the
 * root.
 */
package com.drarator.boeing.filing.fileimport.objextraction;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ResourceDefinitionModel implements Serializable{
  private static final long serialVersionUID = -5049610081339022205L;
  
  /**
   * Name and map key of the root; a null parent name anywhere in the model is treated as this
   * name.
   */
  public static String ROOT_RESOURCE_NAME = "Root Resource";
  
  //RDF for Resource data
  protected Map<String, ResourceDefinitionPacket> _resources;
  protected Map<String, List<String>> _childMap;
  protected ResourceDefinitionPacket _rootResource;
  
  public ResourceDefinitionModel(){
    _resources = new HashMap<String, ResourceDefinitionPacket>();
    _childMap = new HashMap<String, List<String>>();
    createRootResource(true);
  }
  
  /**
   * Recomputes leaf status after loading, since addToChildList only ever clears the flag and
   * removing a child never restores it; getChildren never returns null, so only the size test
   * decides.
   */
  public void updateInstanceStatus(){
    List<ResourceDefinitionPacket> packets = getAllPackets();
    for(ResourceDefinitionPacket packet : packets){
      List<String> children = getChildren(packet.getUniqueIdentifier());
      boolean isInstance = ((children == null) || (children.size() == 0));
      packet.setIsInstance(isInstance);
    }
  }
  
  public ResourceDefinitionPacket getRootResource(){
    return _rootResource;
  }
  
  public ResourceDefinitionPacket getResourcePacket(String name){
    return _resources.get(name);
  }
  
  public Map<String, ResourceDefinitionPacket> getResources(){
    return _resources;
  }
  
  public List<String> getChildren(String name){
    return getChildList(name);
  }
  
 
  protected void createRootResource(boolean addToMap){
    _rootResource = new ResourceDefinitionPacket(ROOT_RESOURCE_NAME, null, false);
    // The root is a container, so the constructor's instance default is cleared.
    _rootResource._isInstance = false;
    if(addToMap){
      _resources.put(_rootResource.getUniqueIdentifier(), _rootResource);
    }
  }
  
  /**
   * The passed map itself becomes the model's map, so auto-added parents are written into it.
   */
  public void setBaseResourceDefinitions(Map<String, ResourceDefinitionPacket> resources){
    _resources = resources;
    if(_resources.get(ROOT_RESOURCE_NAME) == null){
      _resources.put(ROOT_RESOURCE_NAME, _rootResource);
    }
    _childMap = new HashMap<String, List<String>>();
    // Iterates a copy of the keys because processing can add auto-created parents to the map
    // during the loop; those parents are processed when they are created.
    List<String> originalKeys = new ArrayList<String>(_resources.keySet());
    for(String resource : originalKeys){
      ResourceDefinitionPacket resourcePacket = _resources.get(resource);
      System.out.println("Processing " + resource + "(" + resourcePacket.getParentName() + ")");
      if(resourcePacket != _rootResource){
        this.processResourceDefinition(resourcePacket);
      }
    }
  }
  
  /** *
   *  This should ONLY happen if the resource was encountered as a parent with no other data - and the parent
   *  is now being set later on.  The passed in packet is a new, fully-populated packet object, while the existing
   *  packet is present but only set.  
   * @param newDef  New packet, presumably for the existing resource
   */
  protected void replacePacket(ResourceDefinitionPacket newDef){
    List<String> children = getChildren(newDef._rsrcName);
    // Repoints each listed child from the placeholder to the new packet.
    for(String child : children){
      ResourceDefinitionPacket packet = _resources.get(child);//this might be null if "child" is actually a resourceID
      if(packet == null){
        continue;
      }
      packet._parent = newDef;
    }
  }
  
  public boolean hasResourceDefinition(String rsrcName){
    return _resources.containsKey(rsrcName);
  }
  
  protected void processResourceDefinition(ResourceDefinitionPacket resource){
    setParent(resource, resource._parentRsrcName);
  }

  
  /**
   * Resolves the parent by name, defaulting to the root. An unknown parent gets an auto-added,
   * non-instance placeholder under the root, typed from its name and processed at once. For
   * example, a child of an unknown 'Equipment' creates an 'Equipment' placeholder of type
   * Equipment, listed under the root.
   */
  protected ResourceDefinitionPacket getParentPacket(ResourceDefinitionPacket child){
    ResourceDefinitionPacket parentPacket;
    String parent = child._parentRsrcName;
    if(parent == null){
      parent = ROOT_RESOURCE_NAME;
    }
    parentPacket = _resources.get(parent);
    if(parentPacket == null){//new resource!
      ResourceDefinitionPacket newParent = new ResourceDefinitionPacket(parent, ROOT_RESOURCE_NAME, true);
      newParent._isAutoAdded = true;
      newParent.setIsInstance(false);
      _resources.put(parent, newParent);
      processResourceDefinition(newParent);
      parentPacket = newParent;
    }
    return parentPacket;
  }

  
  protected void setParent(ResourceDefinitionPacket child, String parentName){
    if(parentName == null){
      parentName = ROOT_RESOURCE_NAME;
    }
    if(child._parentRsrcName != null){
      this.removeFromChildList(child._rsrcName, parentName);
    }
    child._parentRsrcName = parentName;
    // Must follow the name assignment, since getParentPacket reads the stored parent name.
    child._parent = getParentPacket(child);
    addToChildList(child.getUniqueIdentifier(), child._parentRsrcName);
  }

  
  protected void addToChildList(String childName, String parentName){
    // A packet listed as its own child would make addPacketInfoStrings recurse forever.
    if((childName != null) && (childName.equals(parentName))){
      String format = "Could not add child %s, because its name is the same as the parent - which would cause angst " +
          "and woe later";
      System.out.println(String.format(format, childName));
      return;
    }
    List<String> childList = getChildList(parentName);
    childList.add(childName);
    getResourcePacket(parentName).setIsInstance(false);
  }
  
  protected void removeFromChildList(String childName, String parentName){
    List<String> childList = getChildList(parentName);
    childList.remove(childName);
  }
  
  /**
   * Never returns null, and even a lookup for an unknown name stores an empty list.
   */
  protected List<String> getChildList(String parentName){
    List<String> childList = _childMap.get(parentName);
    if(childList == null){
      childList = new LinkedList<String>();
      _childMap.put(parentName, childList);
    }
    return childList;
  }
  
  
  
  
  /**
   * Adds a definition keyed by its resource name. A duplicate of a real definition is dropped with
   * a warning. A duplicate of an auto-added placeholder replaces it: children are repointed, the
   * placeholder leaves its parent's list, and the new packet is attached to its own declared
   * parent. Children stay listed under the shared name, so a real 'Equipment' with parent 'Tools'
   * keeps the placeholder's children and moves from the root to 'Tools'.
   */
  public void addResourceDefinition(ResourceDefinitionPacket def){
    if(_resources.get(def._rsrcName) != null){
      ResourceDefinitionPacket existingPacket = _resources.get(def._rsrcName);
      if(!existingPacket._isAutoAdded){
        System.out.println("WARNING: received two resources with the same name (" + def._rsrcName +
        "); will keep first");
        return;
      }
      else{
        replacePacket(def);
        removeFromChildList(existingPacket.getUniqueIdentifier(), existingPacket._parentRsrcName);
      }
    }
    _resources.put(def._rsrcName, def);
    this.processResourceDefinition(def);
  }
  
  @Override
  public String toString(){
    StringBuilder output = new StringBuilder();
    output.append("Resource Definition Model:\n");
    this.addPacketInfoStrings(output, _rootResource, 1);
    return output.toString();
  }
  
  
  /**
   * Walks the tree depth-first, printing one line per packet indented by depth tabs, with the root
   * at depth 1. A child whose unique identifier differs from its map key is not found and is
   * skipped with a warning.
   */
  protected void addPacketInfoStrings(StringBuilder output, ResourceDefinitionPacket packet, int depth){
    for(int ii = 0; ii < depth; ii++){
      output.append('\t');
    }
    output.append(packet.toString());
    output.append('\n');
    
    List<String> children = getChildren(packet.getUniqueIdentifier());
    for(String childName : children){
      ResourceDefinitionPacket child = _resources.get(childName);
      if(child == null){
        System.out.println("WARNING: could not find child " + childName + " (child of " + packet.getResourceName() + ")");
        continue;
      }
      addPacketInfoStrings(output, child, depth+1);
    }
  }
  
  /**
   * Returns a new list in the map's iteration order, so callers can change it without touching the
   * model.
   */
  public List<ResourceDefinitionPacket> getAllPackets(){
    List<ResourceDefinitionPacket> packets = new ArrayList<ResourceDefinitionPacket>(_resources.size());
    for(String key : _resources.keySet()){
      packets.add(_resources.get(key));
    }
    return packets;
  }
}

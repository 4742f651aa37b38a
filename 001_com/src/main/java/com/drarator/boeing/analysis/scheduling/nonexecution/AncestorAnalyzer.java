package com.drarator.boeing.analysis.scheduling.nonexecution;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;
import com.drarator.aurora.CoreFacade;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.Dispatcher;
import com.drarator.aurora.messaging.Subscriber;
import com.drarator.aurora.model.DomainModel;
import com.drarator.aurora.model.ModelElement;
import com.drarator.aurora.util.MarkTracker;
import com.drarator.aurora.util.Pair;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.boeing.analysis.scheduling.AbstractAnalysisDataModel;
import com.drarator.boeing.analysis.scheduling.AnalysisNeighborFinder.ConcurrentInclusion;
import com.drarator.boeing.analysis.scheduling.AnalysisNeighborFinder.ResourceRestrictionInclusion;
import com.drarator.boeing.analysis.scheduling.AnalysisNeighborFinder.TemporalGapHandling;
import com.drarator.boeing.analysis.scheduling.Analyzer;
import com.drarator.boeing.analysis.scheduling.element.AnalysisFlow;
import com.drarator.boeing.analysis.scheduling.element.AnalysisNode;
import com.drarator.boeing.model.elements.BoeingActivity;
import com.drarator.boeing.model.elements.BoeingBuffer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Analyzer that calculates the ancestors, descendents and upstream flows of activities,
 * answering requests received through the dispatcher.
 */
public class AncestorAnalyzer<ActivityType extends AnalysisNode<ActivityType>>  extends Analyzer<ActivityType> implements Subscriber {
  /**
   * Ancestors are followed in the predecessor direction, descendents in the successor direction.
   */
  public static enum RelativeType {ANCESTOR, DESCENDENT};

  private static final Logger LOGGER = LoggerFactory.getLogger(AncestorAnalyzer.class);

  public static final String REQUEST_DESCENDENT_COUNTS = "RequestDescendentCounts";
  /**
   * Same string as REPLY_ANCESTORS, so a subscriber to ancestor replies also receives descendent
   * count replies and has to tell them apart by their fields.
   */
  public static final String REPLY_DESCENDENT_COUNTS = "ReplyAncestors";

  public static final String REQUEST_ANCESTORS = "RequestAncestors";
  public static final String REPLY_ANCESTORS = "ReplyAncestors";

  public static final String REQUEST_DESCENDENTS = "RequestDescendents";
  public static final String REPLY_DESCENDENTS = "ReplyDescendents";
  public static final String PURE_MODE_PARAM = "pure only";
  public static final String DEPTH_PARAM = "depth";

  public static final String REQUEST_UPSTREAM_FLOWS = "RequestUpstreamFlows";
  public static final String REPLY_UPSTREAM_FLOWS = "ReplyUpstreamFlows";

  public AncestorAnalyzer(AbstractAnalysisDataModel<ActivityType> dataModel){
    this(dataModel, null);
  }
  /**
   * Subscribes at once, so requests can arrive as soon as the constructor returns; a null
   * dispatcher skips subscribing.
   */
  public AncestorAnalyzer(AbstractAnalysisDataModel<ActivityType> dataModel, Dispatcher dispatcher){
    super(dataModel, dispatcher);
    subscribe(dispatcher);
  }

  @Override
  public void cleanup(){
    getDataModel().cleanup();
  }

  /**
   * Rebuild the model with only the activities whose 'isInstance' property is true
   */
  @Override
  public void initModelBasedOnInstances(){
    AbstractAnalysisDataModel<ActivityType> dataModel = getDataModel();

    dataModel.cleanup(); // Remove anything

    // Grab a reference to the domain model
    DomainModel coreModel = CoreFacade.getDomainModel();
    // Generate the activities
    for (ModelElement act : coreModel.getElementsOfType("activity")){
      Boolean isInstance = (Boolean)act.getPropertyValue("isInstance");
      if (isInstance){
        dataModel.getAnalysisActivity(act.getId()); // Generates the analysis element
      }
    }
  }

  protected AbstractAnalysisDataModel<ActivityType> getDataModel(){
    return _dataModel;
  }

  protected void requestAncestors(Identifier actId, boolean pureMode, Integer depth){
    Map<Identifier, Integer> ancestors = getAllAncestors(Arrays.asList(actId), ResourceRestrictionInclusion.NONE, TemporalGapHandling.CONTINUE, pureMode, depth);

    Map<String, Object> replyData = new HashMap<String, Object>();
    replyData.put("activity", actId);
    replyData.put("ancestors", new HashSet(ancestors.keySet()));
    replyData.put("ancestors with depth", ancestors);
    replyData.put("depth", depth);
    _dispatcher.acceptMsg(new AuroraMessage(REPLY_ANCESTORS, replyData));
  }

  protected void requestDescendents(Identifier actId, boolean pureMode, Integer depth){
    Map<Identifier, Integer> children = getAllDescendents(Arrays.asList(actId), TemporalGapHandling.CONTINUE, pureMode, depth);

    Map<String, Object> replyData = new HashMap<>();
    replyData.put("activity", actId);
    replyData.put("descendents", new HashSet(children.keySet()));
    replyData.put("descendents with depth", children);
    replyData.put("depth", depth);
    _dispatcher.acceptMsg(new AuroraMessage(REPLY_DESCENDENTS, replyData));
  }

  public Map<Identifier, Integer> getAllAncestors(List<Identifier> acts, ResourceRestrictionInclusion resourceIncl, TemporalGapHandling gapHandling, boolean pureMode){
    return getAllAncestors(acts, resourceIncl, gapHandling, pureMode, null);
  }

  public Map<Identifier, Integer> getAllAncestors(List<Identifier> acts, ResourceRestrictionInclusion resourceIncl, TemporalGapHandling gapHandling, boolean pureMode, Integer depth){
    return getAllRelatives(RelativeType.ANCESTOR, acts, resourceIncl, gapHandling, pureMode, depth);
  }

  public Map<Identifier, Integer> getAllDescendents(List<Identifier> acts, TemporalGapHandling gapHandling, boolean pureMode){
    return getAllDescendents(acts, gapHandling, pureMode, null);
  }

  public Map<Identifier, Integer> getAllDescendents(List<Identifier> acts, TemporalGapHandling gapHandling, boolean pureMode, Integer depth){
    return getAllRelatives(RelativeType.DESCENDENT, acts, ResourceRestrictionInclusion.NONE, gapHandling, pureMode, depth);
  }

  @SuppressWarnings("unchecked")
  protected synchronized Map<Identifier, Integer> getAllRelatives(RelativeType relativeType, List<Identifier> acts, ResourceRestrictionInclusion resourceIncl, TemporalGapHandling gapHandling, boolean pureMode, Integer maxDepth){
    Map<Identifier, Integer> ret = new HashMap<>();
    if (acts == null || acts.isEmpty()){
      return ret;
    }

    // Generate analysis activity versions of the actIds
    List<ActivityType> analysisActs = new ArrayList<>();
    for (Identifier actId : acts){
      BoeingActivity act = (BoeingActivity)getDataModel().getModelElement(actId);
      // A buffer is replaced by its first chain predecessor (ancestors) or first chain successor
      // (descendents). The replacement is entered at depth 0, but the seed ids are removed again
      // at the end, not the replacement. A buffer without a chain neighbour adds no seed.
      if (Boolean.TRUE.equals(act.getIsBufferElement())){
        BoeingBuffer buff = (BoeingBuffer)act;
        Identifier replacement = null;
        if (RelativeType.ANCESTOR.equals(relativeType)){
          // Use the first chain predecessor in place of the buffer
          List<Identifier> predList = buff.getChainPredecessor();
          if (predList != null && !predList.isEmpty()){
            replacement = predList.get(0);
          }
        } else {
          List<Identifier> succList = buff.getChainSuccessor(); // Use the first chain successor in place of the buffer
          if (succList != null && !succList.isEmpty()){
            replacement = succList.get(0);
          }
        }
        if (replacement != null){
          ret.put(replacement, 0); // This is true regardless of if ancestor or descendent
          analysisActs.add(getDataModel().getAnalysisActivity(replacement));
        }
      } else {
        analysisActs.add(getDataModel().getAnalysisActivity(actId));
      }
    }

    LinkedList<Pair<ActivityType, Integer>> openNodes = new LinkedList<>(); // Holds the nodes left to visit. Maps to the depth of the entry.
    // Assign initial depth of 0. These will be pruned.
    if (pureMode){
      for (ActivityType act : analysisActs){
        for (ActivityType temp : getRelatives(relativeType, act, ConcurrentInclusion.RELATIVES_ONLY, resourceIncl, gapHandling)){
          openNodes.add(new Pair<ActivityType, Integer>(temp, 0));
        }
      }
    } else{
      for (ActivityType act : analysisActs){
        openNodes.add(new Pair<ActivityType, Integer>(act, 0));
      }
    }

    if (!openNodes.isEmpty()) {
      // Visit counters act as the visited marks for this walk, so they must start at zero; the
      // model cleanup at the end removes them again.
      for (ActivityType node : getDataModel().getAnalysisActivities()){
        node.resetVisitCounter(); // Make sure they are all 0. This tracks if a node has been visited or not.
      }

      // Populate the nodes
      while (!openNodes.isEmpty()){
        // Get the first node in the open set
        Pair<ActivityType, Integer> currNode = openNodes.removeFirst();
        // Nodes at or beyond the depth limit are dropped without being recorded.
        if (maxDepth != null && currNode.second >= maxDepth){
          continue; // No need to get the neighbors
        }
        ActivityType curr = currNode.first;
        if (curr.getVisitCounter() == 0){ // Process each node only once; the breadth-first order gives it its smallest depth
          curr.incrementVisitCounter();
          Identifier currId = curr.getID();
          Integer depth = currNode.second + 1;
          ret.put(currId, depth);

          // Add the next layer of nodes, including concurrent ones
          Integer nextLayerDepth = currNode.second + 1;
          for (ActivityType temp : getRelatives(relativeType, curr, ConcurrentInclusion.CONCURRENT_AND_RELATIVES, resourceIncl, gapHandling)){
            openNodes.add(new Pair<ActivityType, Integer>(temp, nextLayerDepth));
          }
        }
      }
    }
    // Runs even when nothing was walked, and it clears the whole data model, not only the
    // counters.
    getDataModel().cleanup(); // Clean off the visit counters so as to not interfere with anyone else

    // Because of resource dependencies, there is a chance the activity could end up in ancestors. Regardless, strip them off. 
    acts.forEach(a -> ret.remove(a));

    return ret;
  }



  /**
   * Find the set of nodes that should be used as seeds when searching for relatives.
   */
  public Set<ActivityType> getStartNodes(RelativeType relativeType, ConcurrentInclusion concurrentIncl, ResourceRestrictionInclusion resourceIncl){
    return _neighborUtil.getStartNodes(getDataModel(), relativeType, concurrentIncl, resourceIncl);
  }

  /**
   * Returns null for models above 15000 activities or when the count throws; in the error case the
   * data model is cleared first.
   */
  protected Map<Identifier, Integer> getDependentCountsSafe(RelativeType relativeType, ConcurrentInclusion concurrentIncl, ResourceRestrictionInclusion resourceIncl){
    // Only run this on a set with a max number of activities
    List<ModelElement> activities = CoreFacade.getDomainModel().getElementsOfType("activity");
    if (activities.size() > 15000) return null;

    try{
      return getDependentCounts(relativeType, concurrentIncl, resourceIncl);
    } catch (Exception e){
      e.printStackTrace();
      cleanup();
      if (e.getMessage() != null && e.getMessage().contains("OutOfMemoryError")){
        System.out.println("Ran out of memory analyzing dependent counts. Has released the memory, and will hopefully be ok");
      }
      return null;
    }
  }

  /**
   * Rebuilds the model from instance activities and then counts, for each activity, all transitive
   * relatives whose status is not Canceled or Complete. Activities without relatives get 0.
   */
  protected Map<Identifier, Integer> getDependentCounts(RelativeType relativeType, ConcurrentInclusion concurrentIncl, ResourceRestrictionInclusion resourceIncl){
    initModelBasedOnInstances(); // Regenerate the model based on current info

    // The layers are built in the inverse order, so each relative is processed before its dependents
    RelativeType inverseOrder = _neighborUtil.invertRelativeType(relativeType);

    // Layers are handled in ascending order so that a relative's set is complete before it is
    // merged into its dependents; merging a set that is not finished yet would undercount.
    Multimap<Integer, ActivityType> graphLayers = _neighborUtil.getGraphLayers(getDataModel(), inverseOrder, concurrentIncl, resourceIncl);
    Multimap<ActivityType, ActivityType> dependencyMap = HashMultimap.create();
    Set<ActivityType> noDependentSet = new HashSet<>();
    
    List<Integer> layers = new ArrayList<>(graphLayers.keySet());
    Collections.sort(layers);
    for (Integer layer : layers) {
      Collection<ActivityType> nodesInLayer = graphLayers.get(layer);
      for (ActivityType activity : nodesInLayer) {
        List<ActivityType> relatives = getRelatives(relativeType, activity, concurrentIncl, resourceIncl, TemporalGapHandling.CONTINUE);
        if (relatives.isEmpty()) {
          noDependentSet.add(activity);
        }
        else {
          for (ActivityType relative : relatives) {
            dependencyMap.put(activity, relative);
            // The multimap is a HashMultimap, so a relative reached by several paths is counted
            // once.
            dependencyMap.putAll(activity, dependencyMap.get(relative)); // Append this nodes dependent set
          }
        }
      }
    }
    Map<Identifier, Integer> output = new HashMap<>(dependencyMap.size() + noDependentSet.size());

    // Add a 0 for ones with no dependents
    noDependentSet.forEach(noDependent -> output.put(noDependent.getID(), 0)); 

    // use getFilteredSize when calculating the predecessor or successors to make sure we don't include completed/canceled elements
    dependencyMap.keySet().forEach(key -> output.put(key.getID(), getFilteredSize(dependencyMap.get(key), STATUS_SKIP_SET)));
    return output;
  }

  /**
   * Job status values that getFilteredSize leaves out of the counts.
   */
  Set<String> STATUS_SKIP_SET = new HashSet<>(Arrays.asList(new String[]{"Canceled", "Complete"}));

  /**
   * Count the activities whose status is not in the skip set
   */
  protected int getFilteredSize(Collection<ActivityType> acts, Set<String> statusSkipSet){
    int numToInclude = 0;
    for (ActivityType act : acts){
      String status = (String)act.getPropertyValue("job status");
      if (status != null && statusSkipSet.contains(status)){
        continue;
      }
      numToInclude++;
    }
    return numToInclude;
  }

  /**
   * Find the relatives of the activity in the given direction
   */
  public List<ActivityType> getRelatives(RelativeType relativeType, ActivityType activity, ConcurrentInclusion concurrentIncl, ResourceRestrictionInclusion resourceIncl, TemporalGapHandling gapHandling){
    return _neighborUtil.getRelatives(relativeType, activity, concurrentIncl, resourceIncl, gapHandling);
  }

  protected void requestUpstreamFlows(Identifier flowId, Integer depth){
    Set<Identifier> upstreamFlows;
    synchronized (this){
      AnalysisFlow flow = getDataModel().getAnalysisFlow(flowId);
      upstreamFlows = getUpstreamFlows(flow, depth);
    }

    Map<String, Object> replyData = new HashMap<>();
    replyData.put("flow", flowId);
    replyData.put("upstreamFlows", upstreamFlows);
    _dispatcher.acceptMsg(new AuroraMessage(REPLY_UPSTREAM_FLOWS, replyData));
  }

  /**
   * Find the set of flows upstream of the provided flow
   */
  protected Set<Identifier> getUpstreamFlows(AnalysisFlow flow, Integer depth){
    Map<Identifier, Integer> ancestors = getAllAncestors(flow.getActivities(), ResourceRestrictionInclusion.NONE,TemporalGapHandling.CONTINUE, true, depth);

    Set<Identifier> upstreamFlows = new HashSet<>();
    for (Identifier actId : ancestors.keySet()){
      AnalysisNode act = getDataModel().getAnalysisActivity(actId);
      Identifier flowId = (Identifier)act.getPropertyValue("flow");
      upstreamFlows.add(flowId);
    }
    return upstreamFlows;
  }

  @Override
  public boolean receiveMsg(AuroraMessage msg) {
    String msgName = msg.getMsgName();
    Boolean pureMode = msg.getBooleanField(PURE_MODE_PARAM, true);
    Integer depth = (Integer)msg.getField(DEPTH_PARAM);
    if (REQUEST_ANCESTORS.equals(msgName)){
      Identifier actId = (Identifier)msg.getField("activity");
      requestAncestors(actId, pureMode, depth);
    } else if (REQUEST_DESCENDENTS.equals(msgName)){
      Identifier actId = (Identifier)msg.getField("activity");
      requestDescendents(actId, pureMode, depth);
    } else if (REQUEST_UPSTREAM_FLOWS.equals(msgName)){
      Identifier flowId = (Identifier)msg.getField("flow");
      requestUpstreamFlows(flowId, depth);
    } else if (REQUEST_DESCENDENT_COUNTS.equals(msgName)){
      triggerDescendentCountRequest();
    }
    return false;
  }

  /**
   * The counts run on a new thread so the dispatcher is not blocked; the reply goes out even when
   * the counts are null. The worker holds this analyzer's lock for the whole count, so ancestor,
   * descendant and upstream-flow requests arriving meanwhile wait until it finishes.
   */
  protected void triggerDescendentCountRequest(){
    Thread worker = new Thread(){
      @Override
      public void run(){
        System.out.println("Starting descendent analysis");
        MarkTracker.markStart("Analyze Descendents");
        Map<Identifier, Integer> dependentCounts;
        synchronized (AncestorAnalyzer.this){
          dependentCounts = getDependentCountsSafe(RelativeType.DESCENDENT, ConcurrentInclusion.NONE, ResourceRestrictionInclusion.NONE);
        }
        AuroraMessage replyMessage = new AuroraMessage(REPLY_DESCENDENT_COUNTS);
        replyMessage.setField("dependent counts", dependentCounts);
        _dispatcher.acceptMsg(replyMessage);
        MarkTracker.markEnd("Analyze Descendents");
      }
    };
    worker.start();
  }

  protected void subscribe(Dispatcher dispatcher){
    if (dispatcher == null){
      return;
    }

    try {
      dispatcher.subscribe(this, REQUEST_ANCESTORS);
      dispatcher.subscribe(this, REQUEST_DESCENDENTS);
      dispatcher.subscribe(this, REQUEST_UPSTREAM_FLOWS);
      dispatcher.subscribe(this, REQUEST_DESCENDENT_COUNTS);

    } catch (Exception ex) {
      LOGGER.error("Unexpected exception", ex);
    }
  }
}

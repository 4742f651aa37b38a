/*
 * Runs a force-directed layout in three phases that share the graph information and the force
 * context held in fields. initialize runs the graph preparers, wraps the node id provider, builds
 * the graph information and the context, runs the init stages, configures and initializes the
 * scheduler, then runs the final stages. iterate repeats scheduler steps until the convergence
 * criterion or the abort handler stops it. finish runs the before stages, writes the information
 * back to the graph, disposes the context, and restores the preparers and the node id provider.
 * The stage lists hold plain objects that are cast to ForceStep when run.
 */
package com.syvoto.yfiles.layout.organic;

import com.syvoto.yfiles.algorithms.AbortHandler;
import com.syvoto.yfiles.algorithms.DataProviderAdapter;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.layout.GroupingKeys;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.layout.LayoutGraphUtilities;
import com.syvoto.yfiles.layout.MultiStageLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A multi-stage layout that runs a force-directed layout through
 * configurable stages, rules and a scheduler.
 */
class OrganicLayoutPipeline extends MultiStageLayout
{
  /**
   * Data provider key for the length that should be given to each edge in the final layout.
   */
  public static final Object preferredEdgeLengthKey = ClassicOrganicLayout.PREFERRED_EDGE_LENGTH_DPKEY;

  public static final double DEFAULT_MINIMUM_NODE_DISTANCE = 50;
  public static final double DEFAULT_MINIMUM_EDGE_DISTANCE = 50;

  private List<Object> graphProcessors;
  private List<Object> initStages;
  private List<Object> rules;
  private ComponentArranger componentArranger;
  private EdgeRouter2 edgeRouter;
  private ConvergenceCriterion convergenceCriterion;
  private Scheduler scheduler;

  /**
   * The provider found under NODE_ID_DPKEY when the layout starts. It is kept so finish can
   * register it again after prepareGraph replaced it with the fallback wrapper.
   */
  private IDataProvider nodeIdProvider;
  private List<Object> finalStages;
  private List<Object> beforeStages;
  private List<Object> iterationStages;
  private GraphInformationMutable graphInformation;

  private double minimumNodeDistance = DEFAULT_MINIMUM_NODE_DISTANCE;
  private double minimumEdgeDistance = DEFAULT_MINIMUM_EDGE_DISTANCE;
  private boolean considerNodeSizes = true; 
  protected ForceContext layoutContext;
  /**
   * Set to true when iterate starts and back to false at the very end of finish.
   */
  private boolean running;
  private List<Object> stages;
  private boolean resetEdgePaths = true;
  private boolean reduceCrossings;

  public OrganicLayoutPipeline() {
    this(true);
  }

  public boolean isReduceCrossings() { return reduceCrossings; }
  public void setReduceCrossings(boolean reduceCrossings) { this.reduceCrossings = reduceCrossings; }
  public boolean isResetEdgePaths() { return resetEdgePaths; }
  public void setResetEdgePaths(boolean resetEdgePaths) { this.resetEdgePaths = resetEdgePaths; }

  /**
   * Component layout is switched off and group hiding is switched on. ConvergenceSettings is added
   * only when addDefaultStages is true. OwnerStage is always added as an init stage, and
   * ClosingStage is always added through addStage.
   */
  public OrganicLayoutPipeline(boolean addDefaultStages) {
    graphProcessors = new ArrayList<>();
    initStages = new ArrayList<>();
    rules = new ArrayList<>();
    componentArranger = new DefaultComponentArranger();
    edgeRouter = new DefaultEdgeRouter();
    convergenceCriterion = new DefaultConvergenceCriterion();
    scheduler = new DefaultScheduler(false);
    finalStages = new ArrayList<>();
    beforeStages = new ArrayList<>();
    iterationStages = new ArrayList<>();
    stages = new ArrayList<>();

    setComponentLayoutEnabled(false);
    setHideGroupsStageEnabled(true);

    if(addDefaultStages) {
      addInitialStage();
    }

    addInitStage(new OwnerStage(this));

    addClosingStage();
  }

  protected void addInitialStage() {
    addStage(new ConvergenceSettings());
  }

  protected void addClosingStage() {
    addStage(new ClosingStage());
  }

  /**
   * The owner is set before the stage is stored, so every stored stage already points back to this
   * pipeline.
   */
  public void addStage(LayoutStage2 stage) {
    stage.setOwner(this);
    stages.add(stage);
  }

  /**
   * Returns all stages that have been added via
   * {@link #addStage(LayoutStage2)}.
   * @return immutable list of all stages.
   */
  public List<Object> getStages() {
    // The view shows later additions but rejects changes made through it.
    return Collections.unmodifiableList(stages);
  }

  // this is the algorithm entry point
  @Override
  public void applyLayoutCore(LayoutGraph graph) {
    // The order is fixed: iterate reads graphInformation and layoutContext, which initialize
    // creates, and finish sets graphInformation to null. The count that iterate returns is ignored
    // here.
    initialize(graph);
    iterate(0);
    finish(graph);
  }

  protected void initialize(LayoutGraph n) {
    // Preparers run before the graph information is built, so the information sees the prepared
    // graph. The context needs that information, the init stages need the context, and the final
    // stages run only after the scheduler has been initialized.
    prepareGraph(n);
    graphInformation = createGraphInformation(n);
    layoutContext = createLayoutContext();
    runInitStages();
    configureScheduler();
    runFinalStages();
  }

  /**
   * Convergence is checked before each step, so an already converged context gives zero steps.
   * Each step sets the iteration and temperature, steps the scheduler, runs the iteration stages
   * and then the hook. Starting at 0 with three steps, it returns 3.
   */
  protected int iterate(int it) {
    running = true;
    AbortHandler abortHandler = AbortHandler.getFromGraph(graphInformation.getGraph());
    while(!shouldStop()) {
      if(abortHandler.check())
        break;
      performStep(it);
      scheduler.step(layoutContext);
      runIterationStages();
      afterIteration();
      it++;
    }

    return it;
  }

  protected void finish(LayoutGraph graph) {
    // The before stages run while the context is still alive, because it is disposed only after
    // the information has been refreshed and written to the graph. Preparers are restored last.
    runBeforeStages();
    refreshGraphInformation();
    restoreGraph(graph);
    layoutContext.dispose();
    applyPostProcessing(graph);
    // This puts back the original provider in place of the fallback. The fallback was installed
    // only when this field was non-null, so this check mirrors that one.
    if (nodeIdProvider != null) {
      graph.addDataProvider(GroupingKeys.NODE_ID_DPKEY, nodeIdProvider);
    }
    running = false;
  }

  protected void restoreGraph(LayoutGraph graph) {
    // After this, getGraphInformation returns null until the next initialize.
    graphInformation.writeTo(graph);
    graphInformation = null;
  }

  protected void performStep(int it) {
    layoutContext.setIteration(it);
    // The iteration is set first, so the criterion computes the temperature for the current
    // iteration.
    layoutContext.setTemperature(convergenceCriterion.computeTemperature(layoutContext));
  }

  /**
   * Empty hook that subclasses can override. It is called once per step, after the iteration
   * stages.
   */
  protected void afterIteration() {}

  private void runIterationStages() {
    for(int i = 0; i < iterationStages.size(); ++i)
      ((ForceStep) iterationStages.get(i)).apply(layoutContext, graphInformation);
  }

  private void runBeforeStages() {
    for(int i = 0; i < beforeStages.size(); ++i)
      ((ForceStep) beforeStages.get(i)).apply(layoutContext, graphInformation);
  }

  private void runFinalStages() {
    for(int i = 0; i < finalStages.size(); ++i)
      ((ForceStep) finalStages.get(i)).apply(layoutContext, graphInformation);
  }

  protected boolean shouldStop() {
    return convergenceCriterion.isConverged(layoutContext);
  }

  protected void configureScheduler() {
    // Rules, arranger and router are handed over on every initialize, so changes made between runs
    // take effect on the next layout.
    scheduler.setRules(rules);
    scheduler.setComponentArranger(componentArranger);
    scheduler.setEdgeRouter(edgeRouter);

    scheduler.initialize();
  }

  protected void prepareGraph(LayoutGraph graph) {
    // Preparers run before the provider is read, so the stored provider is the one present after
    // preparation.
    applyPreProcessing(graph);
    nodeIdProvider = graph.getDataProvider(GroupingKeys.NODE_ID_DPKEY);
    if (nodeIdProvider != null) {
      // While the layout runs, lookups under NODE_ID_DPKEY go through the wrapper: a node with no
      // registered id yields the node itself.
      graph.addDataProvider(GroupingKeys.NODE_ID_DPKEY, new FallbackNodeIdProvider(this));
    }
    if (resetEdgePaths) {
      LayoutGraphUtilities.resetPaths(graph, true);
    }
  }

  public ForceContext getLayoutContext()
  {
    return layoutContext;
  }

  ForceContext getActiveLayoutContext() {
    return layoutContext;
  }

  void setLayoutContext(ForceContext context) {
    layoutContext = context;
  }

  protected void refreshGraphInformation() {
    graphInformation.refresh();
  }

  public GraphInformationMutable createGraphInformation(LayoutGraph graph){
    return new GraphInformationMutable(graph);
  }

  protected void runInitStages() {
    for(int i = 0; i < initStages.size(); ++i) {
      ((ForceStep) initStages.get(i)).apply(layoutContext, graphInformation);
    }
  }

  protected void applyPreProcessing(LayoutGraph graph) {
    // Processors prepare in list order; applyPostProcessing restores them in reverse order.
    for(int i = 0; i < graphProcessors.size(); ++i){
      ((GraphPreparer) graphProcessors.get(i)).prepare(graph);
    }
  }

  protected void applyPostProcessing(LayoutGraph graph) {
    for(int i = graphProcessors.size() - 1; i >= 0; --i) {
      ((GraphPreparer) graphProcessors.get(i)).restore(graph);
    }
  }

  protected ForceContext createLayoutContext(){
    // The values of considerNodeSizes and reduceCrossings are read here. Changing them while a
    // layout runs does not affect that layout.
    return new ForceContext(graphInformation, this, considerNodeSizes, reduceCrossings);
  }

  public double getMinimumNodeDistance() {
    return minimumNodeDistance;
  }

  public void setMinimumNodeDistance(double minimumNodeDistance) {
    this.minimumNodeDistance = minimumNodeDistance;
  }

  public double getMinimumEdgeDistance() {
    return minimumEdgeDistance;
  }

  public void setMinimumEdgeDistance(double minimumEdgeDistance) {
    this.minimumEdgeDistance = minimumEdgeDistance;
  }

  /**
   * Returns whether to consider node sizes in the layout.
   * The default value is <code>true</code>.
   * @return <code>true</code> to consider node sizes for the layout, <code>false</code> otherwise.
   */
  public boolean isConsiderNodeSizes() {
    return considerNodeSizes;
  }

  /**
   * Specifies whether to consider node sizes in the layout.
   * The default value is <code>true</code>.
   * @param considerNodeSizes <code>true</code> to consider node sizes for the layout, <code>false</code> otherwise.
   */
  public void setConsiderNodeSizes(boolean considerNodeSizes) {
    this.considerNodeSizes = considerNodeSizes;
  }

  public void addRule(ForceCalculator rule) {
    rules.add(rule);
  }

  public List<Object> getRules() {
    return Collections.unmodifiableList(rules);
  }

  public void removeRule(ForceCalculator rule) {
    // Removes only the first equal entry. If the rule is absent, nothing changes. The other remove
    // methods work the same way.
    int idx = rules.indexOf(rule);

    if(idx < 0)
      return;
    else{
      rules.remove(idx);
      return;
    }
  }

  /**
   * Despite the name, final stages run at the end of initialize, before the first iteration.
   */
  public void addFinalStage(ForceStep stage) {
    finalStages.add(stage);
  }

  public void removeFinalStage(ForceStep stage) {
    int idx = finalStages.indexOf(stage);

    if(idx < 0)
      return;
    else {
      finalStages.remove(idx);
      return;
    }
  }

  public List<Object> getFinalStages() {
    return Collections.unmodifiableList(finalStages);
  }

  /**
   * Before stages run at the start of finish, after the last iteration.
   */
  public void addBeforeStage(ForceStep stage) {
    beforeStages.add(stage);
  }

  public void removeBeforeStage(ForceStep stage) {
    int idx = beforeStages.indexOf(stage);

    if(idx < 0)
      return;
    else {
      beforeStages.remove(idx);
      return;
    }
  }

  public List<Object> getBeforeStages() {
    return Collections.unmodifiableList(beforeStages);
  }

  /**
   * Iteration stages run once per step, after the scheduler step.
   */
  public void addIterationStage(ForceStep stage) {
    iterationStages.add(stage);
  }

  public void removeIterationStage(ForceStep stage) {
    int idx = iterationStages.indexOf(stage);

    if(idx < 0)
      return;
    else{
      iterationStages.remove(idx);
      return;
    }
  }

  public List<Object> getIterationStages() {
    return Collections.unmodifiableList(iterationStages);
  }

  public boolean isRunning()
  {
    return running;
  }

  public GraphInformation getGraphInformation() {
    return graphInformation;
  }

  public GraphInformationMutable getMutableGraphInformation(){
    return graphInformation;
  }

  EdgeRouter2 getEdgeRouter() {
    return edgeRouter;
  }

  void setEdgeRouter(EdgeRouter2 router) {
    edgeRouter = router;
  }

  public ConvergenceCriterion getConvergenceCriterion() {
    return convergenceCriterion;
  }

  public void setConvergenceCriterion(ConvergenceCriterion criterion) {
    convergenceCriterion = criterion;
  }

  Scheduler getScheduler() {
    return scheduler;
  }

  void setScheduler(Scheduler sch) {
    scheduler = sch;
  }

  /**
   * Init stages run right after the context is created and before the scheduler is configured.
   */
  public void addInitStage(ForceStep stage) {
    initStages.add(stage);
  }

  public void removeInitStage(ForceStep stage) {
    int idx = initStages.indexOf(stage);

    if(idx < 0)
      return;
    else{
      initStages.remove(idx);
      return;
    }
  }

  public void addGraphProcessor(GraphPreparer graphPreparer) {
    graphProcessors.add(graphPreparer);
  }

  public void removeGraphProcessor(GraphPreparer graphPreparer) {
    int idx = graphProcessors.indexOf(graphPreparer);

    if(idx < 0)
      return;
    else {
      graphProcessors.remove(idx);
      return;
    }
  }

  ComponentArranger getComponentArranger() {
    return componentArranger;
  }

  void setComponentArranger(ComponentArranger componentArranger) {
    this.componentArranger = componentArranger;
  }

  /**
   * Returns the original node id, or the node itself if no id is registered for it.
   */
  private static final class FallbackNodeIdProvider extends DataProviderAdapter {
    /**
     * The provider reads the owner's stored provider at lookup time, not when it is created.
     */
    private final OrganicLayoutPipeline owner;

    public FallbackNodeIdProvider(OrganicLayoutPipeline owner) {
      this.owner = owner;
    }

    @Override
    public Object get(Object key) {
      Object id = owner.nodeIdProvider.get(key);
      // A null id falls back to the key. For example, a node with id "a" yields "a", and a node
      // with no id yields the node object.
      return id == null ? key : id;
    }

  }

}

/*
 * Serializes per-resource capacity histograms and business plan data to a file when an EXPORT_MSG
 * arrives, then sends COMPLETE_EXPORT_MSG through a delayed message. The histograms come from
 * collecting the resource assignments of every schedulable element into one ConcurrencyLogic per
 * included resource and converting each into a Histogram. In composite mode, each resource's delta
 * capacity routine histogram is added on top. A static flag, shared by every instance and by the
 * static builders, decides which resources are included. The histogram map is keyed by resource
 * name before it is written, and business plan data is looked up by those same names.
 */
package com.drarator.boeing.filing.fileexport;

import com.drarator.aurora.filing.filer.FileManager;
import com.drarator.aurora.functions.feedback.FeedbackTracker;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.DelayForNCyclesMessage;
import com.drarator.aurora.messaging.Dispatcher;
import com.drarator.aurora.messaging.Subscriber;
import com.drarator.aurora.model.DomainModel;
import com.drarator.aurora.model.ElementProperty;
import com.drarator.aurora.model.ModelElement;
import com.drarator.aurora.model.SchedulingDomainModel;
import com.drarator.aurora.model.elements.Activity;
import com.drarator.aurora.model.elements.CapacityRoutine;
import com.drarator.aurora.model.elements.Resource;
import com.drarator.aurora.model.elements.ResourceAssignment;
import com.drarator.aurora.model.elements.Schedulable;
import com.drarator.aurora.model.elements.Snapshot;
import com.drarator.aurora.model.elements.SnapshotName;
import com.drarator.aurora.util.ConcurrencyLogic;
import com.drarator.aurora.util.histogram.Histogram;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.boeing.analysis.busplan.DailyBusinessPlanData;
import com.drarator.boeing.filing.fileimportexport.DeltaCapacityPlanIOBase;
import com.drarator.boeing.model.elements.BoeingResource;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeltaCapacityPlanExporter extends DeltaCapacityPlanIOBase {
  private static final Logger LOGGER = LoggerFactory.getLogger(DeltaCapacityPlanExporter.class);

  public static final String EXPORT_MSG = "GuiExportDeltaCapacityPlan";
  public static final String COMPLETE_EXPORT_MSG = "CompleteExportDeltaCapacityPlan";
  public static final String REMOVE_MSG = "RemoveDeltaCapacityPlanExportFile";

  Dispatcher _dispatcher;
  static boolean _includePlaneSpecific;


  public DeltaCapacityPlanExporter(Dispatcher subscribeDispatcher,  SchedulingDomainModel domainModel) {
    super(domainModel);
    _dispatcher = subscribeDispatcher;
    init();
  }

  protected void init() {
    subscribe(_dispatcher);
    // The tracker is given the same start and completion message names this class receives and
    // sends, plus a label.
    new FeedbackTracker(_dispatcher, EXPORT_MSG, COMPLETE_EXPORT_MSG, "Exporting delta capacities");
  }

  private void subscribe( Dispatcher subscribeDispatcher ){

    subscribeDispatcher.subscribe( new Subscriber(){
      public boolean receiveMsg( AuroraMessage msg){
        String filename = (String) msg.getField( "filename" );
        String referenceName = (String) msg.getField( FileManager.REFERENCE_NAME );
        // The cast unboxes the field, so the message must carry a "composite" Boolean; without it
        // a NullPointerException is thrown before any export.
        boolean composite = (Boolean) msg.getField("composite");
        exportDeltaCapacityPlan(filename, composite);
        // Runs even when the export logged an I/O error, because exportDeltaCapacityPlan catches
        // and logs those.
        sendCompleteMsg( filename, referenceName );
        return true;
      }
    }, EXPORT_MSG);
  }

  /**
   * Only BoeingResource instances qualify, which also rejects null. With the flag set, every
   * BoeingResource is included; otherwise only those whose plane-specific value is explicitly
   * false, so a null value excludes the resource.
   */
  protected static boolean includeResource(Resource rsrc) {
    if (!(rsrc instanceof BoeingResource)) {
      return false;
    }
    if (_includePlaneSpecific) {
      return true;
    }
    Boolean isPlaneSpecific = ((BoeingResource) rsrc).getIsPlaneSpecific();
    if (isPlaneSpecific == null)
      return false;
    return (isPlaneSpecific == false);
  }

  /**
   * The field is static, so the setting applies to every later export on any instance until it is
   * changed.
   */
  public static void setIncludePlaneSpecific(boolean includePlaneSpecific) {
    _includePlaneSpecific = includePlaneSpecific;
  }

  /**
   * Adds one assignment to its resource's ConcurrencyLogic, creating that on first use, with start
   * and end given as epoch milliseconds; assignments whose resource is excluded are dropped.
   */
  private static void addResourceAssignment(ResourceAssignment ra,
      Map<Resource, ConcurrencyLogic<ResourceAssignment>> map, DomainModel domainModel) {
    Resource resource = (Resource) domainModel.getModelElement(ra.getResourceId());
    if (includeResource(resource)) {
      ConcurrencyLogic<ResourceAssignment> logic = map.get(resource);
      if (logic == null) {
        logic = new ConcurrencyLogic<ResourceAssignment>();
        map.put(resource, logic);
      }
      logic.add(ra, ra.getStartDate().getTime(), ra.getEndDate().getTime());
    }
  }

  /**
   * Scans every model element; only Schedulable ones contribute, and those with a null assignment
   * list are skipped.
   */
  private static Map<Resource, ConcurrencyLogic<ResourceAssignment>> buildConcurrencyMap(
      DomainModel domainModel) {
    Map<Resource, ConcurrencyLogic<ResourceAssignment>> map = new HashMap<Resource, ConcurrencyLogic<ResourceAssignment>>();
    for (ModelElement el : domainModel.getModelElements()) {
      if (el instanceof Schedulable) {
        List<ResourceAssignment> ras = ((Schedulable) el).getResourceAssignments();
        if (ras != null) {
          for (ResourceAssignment ra : ras) {
            addResourceAssignment(ra, map, domainModel);
          }
        }
      }
    }
    return map;
  }

  /**
   * returns a map of resources to capacity histograms, including delta capacity created for the
   * resources
   */
  public static Map<String, Histogram> getResourceCapacityProfiles(SchedulingDomainModel model) {
    return buildHistogramMap(true, model);
  }

  /**
   * Instance shortcut that passes the domainModel inherited from DeltaCapacityPlanIOBase.
   */
  private Map<String, Histogram> buildHistogramMap(boolean composite) {
    return buildHistogramMap(composite, domainModel);
  }

  public static Map<String, Histogram> buildHistogramMap(boolean composite,
      SchedulingDomainModel domainModel) {
    Map<Resource, Histogram> histogramMap = buildHistogramMapByRrsc(composite, domainModel);
    Map<String, Histogram> strHistogramMap = new HashMap<String, Histogram>();
    // Rekeys by resource name, so two resources sharing a name collapse to one entry, and which
    // histogram survives depends on HashMap iteration order.
    for (Map.Entry<Resource, Histogram> entry : histogramMap.entrySet())

      strHistogramMap.put(entry.getKey().getName(), entry.getValue());

    return strHistogramMap;

  }

  public static Map<Resource, Histogram> buildHistogramMapByRrsc(boolean composite,
      DomainModel domainModel) {
    Map<Resource, ConcurrencyLogic<ResourceAssignment>> concurrencyMap =
        buildConcurrencyMap(domainModel);
    Map<Resource, Histogram> histogramMap = convertConcurrencyLogicMapToHistogramMap(concurrencyMap);

    // Every element of type "resource" is checked here, not only those already in the map. A
    // resource with a delta capacity routine but no included assignments still gets an entry
    // holding only the routine's histogram.
    if (composite) {
      List<Resource> elements = domainModel.getElementsOfType("resource");
      CapacityRoutine routine;
      Histogram oldHist;
      Histogram newHist;
      Histogram compHist;
      for (Resource el : elements) {
        routine = getDeltaCapacityRoutine(el, domainModel);

        if (routine != null) {
          oldHist = new Histogram(routine, true, 0L);
          newHist = histogramMap.get(el);
          // ADDITIVE union adds the routine's capacity to the assignment load.
          compHist = union(Histogram.UnionPolicy.ADDITIVE, oldHist, newHist);
          histogramMap.put(el, compHist);
        }
      }
      return histogramMap;
    } else {
      return histogramMap;
    }
  }

  /**
   * builds a map of resource to capacity histogram built only from snapshot data.
   */
  public static Map<Resource, Histogram> buildHistogramMapFromSnapshots(
      SchedulingDomainModel domainModel, SnapshotName snapshotName) {
    Map<Resource, ConcurrencyLogic<ResourceAssignment>> concurrencyMap =
        new HashMap<Resource, ConcurrencyLogic<ResourceAssignment>>();
    // Collects the same kind of map as buildConcurrencyMap, but the assignments come from each
    // Activity's snapshot stored under the snapshot name's unique id in its "snapshots" map.
    // Activities without that snapshot contribute nothing, and no delta capacity is added.
    for (ModelElement el : domainModel.getModelElements()) {
      if (el instanceof Activity) {
        Map<String, Snapshot> snapshots =
            (Map<String, Snapshot>) el
                .getPropertyValue("snapshots", null);
        if (snapshots != null) {
          Snapshot snapshot = snapshots.get(snapshotName.getUniqueId());
          if (snapshot != null) {
            List<ResourceAssignment> ras = snapshot.getResourceAssignments();
            if (ras != null) {
              for (ResourceAssignment ra : ras) {
                addResourceAssignment(ra, concurrencyMap, domainModel);
              }
            }
          }
        }
      }
    }

    Map<Resource, Histogram> histogramMap = convertConcurrencyLogicMapToHistogramMap(concurrencyMap);

    return histogramMap;
  }

  /**
   * converts a concurrency map to a histogram map.
   */
  protected static Map<Resource, Histogram> convertConcurrencyLogicMapToHistogramMap(
      Map<Resource, ConcurrencyLogic<ResourceAssignment>> concurrencyMap) {
    // create a histogram map using the concurrency map
    Map<Resource, Histogram> histogramMap = new HashMap<Resource, Histogram>();
    for (Map.Entry<Resource, ConcurrencyLogic<ResourceAssignment>> entry : concurrencyMap
        .entrySet()) {
      Histogram hist = new Histogram(entry.getValue());
      histogramMap.put(entry.getKey(), hist);
    }
    return histogramMap;
  }

  /**
   * When one side is null or empty the other is returned unchanged (null if both are null), so
   * Histogram.union is called only when both sides hold data.
   */
  private static Histogram union(Histogram.UnionPolicy unionPolicy, Histogram hist1,
      Histogram hist2) {
    if (hist1 == null)
      return hist2;
    else if (hist2 == null)
      return hist1;
    else if (hist1.isEmpty())
      return hist2;
    else if (hist2.isEmpty())
      return hist1;
    else
      return Histogram.union(unionPolicy, new Histogram[] {hist1, hist2});

  }

  /**
   * Only the first id in the "delta capacity plan" list is used; an absent property or a null or
   * empty list yields null, meaning the resource has no delta capacity.
   */
  private static CapacityRoutine getDeltaCapacityRoutine(Resource rsrc, DomainModel domainModel) {
    ElementProperty ep = rsrc.getProperty("delta capacity plan");
    if (ep == null)
      return null;
    List<Identifier> routineIds = (List<Identifier>) ep.getValue();
    if (routineIds == null || routineIds.isEmpty())
      return null;
    return (CapacityRoutine) domainModel.getModelElement(routineIds.get(0));
  }

  private void exportDeltaCapacityPlan(String filename, boolean composite) {
    File selectedFile = new File( filename );
    if ( selectedFile != null ) {
      Map<String, Histogram> histMap = buildHistogramMap(composite);
      Map<String, List<DailyBusinessPlanData>> busPlanDataMap = getBusinessPlanData(histMap);

      try {
        ObjectOutputStream out =
            new ObjectOutputStream( new FileOutputStream( selectedFile ) );
        // The histogram map is written before the business plan map, so a reader must call
        // readObject in that same order.
        out.writeObject( histMap );
        out.writeObject( busPlanDataMap );
        out.close();
      } catch ( FileNotFoundException e ) {
        // Errors are only logged, so the caller still goes on to send the completion message.
        LOGGER.error( "Unexpected exception" , e);
      } catch ( IOException e ) {
        LOGGER.error( "Unexpected exception" , e);
      }
    }
  }

  protected Map<String, List<DailyBusinessPlanData>> getBusinessPlanData(
      Map<String, Histogram> histMap) {
    Map<String, List<DailyBusinessPlanData>> busPlanData =
        new HashMap<String, List<DailyBusinessPlanData>>();
    // Each histogram key is resolved through findResource; a name that does not resolve gets no
    // business plan entry.
    for (String rsrcName : histMap.keySet()) {
      Identifier rsrc = findResource(rsrcName);
      ModelElement element = rsrc != null ? domainModel.getModelElement(rsrc) : null;
      if (element instanceof BoeingResource) {
        // Only resources found by name that are BoeingResources carry business plan data; composite
        // histogram keys may include other resource types.
        BoeingResource bRsrc = (BoeingResource) element;
        List<DailyBusinessPlanData> data = bRsrc.getBusinessPlanData();
        busPlanData.put(rsrcName, data);
      }
    }
    return busPlanData;
  }

  private void sendCompleteMsg( String filename, String referenceName ) {
    AuroraMessage msg = new AuroraMessage( COMPLETE_EXPORT_MSG );
    msg.setField( "filename", filename );
    msg.setField( FileManager.REFERENCE_NAME, referenceName );
    // The completion message is wrapped in a DelayForNCyclesMessage with a count of 5 instead of
    // being sent directly.
    DelayForNCyclesMessage delayMsg = new DelayForNCyclesMessage( msg, 5 );
    _dispatcher.acceptMsg( delayMsg );
  }

}

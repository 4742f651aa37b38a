/*
 * Runs a two-step velocity authority check driven by dispatcher messages. A check message starts
 * sendVelocityAuthorityQuery. It groups the domain model's instance activities by line number and
 * queries other models' authority records per line and per overlapping control-station position.
 * It then collects paired local and other-model entries into a VelocityAuthoritySelectionData. If
 * any entries exist they are posted for a selection dialog, and the reply is written by
 * commitVelocityAuthoritySelections; otherwise the check finishes at once. Both paths end with a
 * delayed completion message carrying the pending save filename. _allAuthorityInfo and
 * _newFilename are shared across these steps, so a query must run before its reply is committed.
 */
package com.drarator.boeing.interfaces.velocity;

import com.google.common.base.Objects;
import com.drarator.aurora.CoreFacade;
import com.drarator.aurora.database.CsLnPos;
import com.drarator.aurora.database.ModelInfo;
import com.drarator.aurora.database.ObjectModelDatabaseHelper;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.DelayForNCyclesMessage;
import com.drarator.aurora.messaging.Dispatcher;
import com.drarator.aurora.messaging.MessagingFacade;
import com.drarator.aurora.messaging.Subscriber;
import com.drarator.aurora.model.ModelElement;
import com.drarator.aurora.model.SchedulingDomainModel;
import com.drarator.aurora.model.elements.Activity;
import com.drarator.aurora.model.elements.Flow;
import com.drarator.aurora.util.MarkTracker;
import com.drarator.aurora.util.Pair;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.aurora.util.progress.ProgressBarKeeper;
import com.drarator.boeing.database.merge.ModelOverlapInfo;
import com.drarator.boeing.model.BoeingDomainModel;
import com.drarator.boeing.model.elements.BoeingFlow;
import com.drarator.boeing.model.elements.BoeingJob;
import com.drarator.boeing.ui.logic.BoeingFilePermissionValidator;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds per-check state in fields, so one check is expected to complete before the next check
 * message arrives.
 */
public final class VelocityAuthorityManager {

  public VelocityAuthorityManager(BoeingDomainModel domainModel, Dispatcher dispatcher)
  {
    _dispatcher = dispatcher;
    _domainModel = domainModel;
    
    // The check subscriber reads the overlap decisions, the models being replaced and the save
    // filename by their message field names. It passes them to sendVelocityAuthorityQuery together
    // with the model given to the constructor.
    dispatcher.subscribe(new Subscriber()
    {
      @SuppressWarnings("unchecked")
      public boolean receiveMsg(AuroraMessage msg)
      {
        List<ModelOverlapInfo> overlapInfo = (List<ModelOverlapInfo>)msg.getField("overlap decisions");
        System.out.println("Received overlap decisions " + overlapInfo);
        Set<ModelInfo> modelInfo = (Set<ModelInfo>)msg.getField("replace model ids");
        String newFilename = (String)msg.getField("saveFilename");
        sendVelocityAuthorityQuery(_domainModel, modelInfo, overlapInfo, newFilename);

        return true;
      }
    }, CHECK_VEL_AUTH_MSG);
    
    // The reply subscriber expects the same field name that triggerVelAuthAssignmentDialog uses
    // when posting the data for selection.
    dispatcher.subscribe(new Subscriber()
    {
      public boolean receiveMsg(AuroraMessage msg)
      {
        VelocityAuthoritySelectionData retData = (VelocityAuthoritySelectionData)msg.getField(
          "velocityAuthorityDataField");
        
        commitVelocityAuthoritySelections(retData);
        return true;
      }
    }, "GuiReplyVelAuthAssignments");
  }

  /**
   * Calls setVelocityAuthority on the query helper once for every selection entry, using a single
   * statement. When resultData is null no database work is done, but the progress bar is still
   * destroyed and the completion message is still sent.
   */
  public void commitVelocityAuthoritySelections(VelocityAuthoritySelectionData resultData)
  {
    Connection conn = null;
    System.out.println("Setting Velocity authority flags");
    if (resultData != null)
    {
      ShaiCalendar startTime = new ShaiCalendar();
      try
      {
        conn = new ObjectModelDatabaseHelper(null).getManualConnection(false);
        Statement statement = conn.createStatement();
        Map<Integer,Integer> progressBarConfig = new HashMap<Integer,Integer>();
        progressBarConfig.put(0, 100);
        ProgressBarKeeper.barKeeper().createProgressBar("Updating Velocity Authority flags...", progressBarConfig);
        ProgressBarKeeper.barKeeper().updateProgressBar(0, 0, true);
        // These lists are sized to the entry count and collect, for each entry where this file was
        // chosen as authority, its IP, line, control station and the previously recorded control
        // station.
        List<String> ipList = new ArrayList<String>(resultData.getNumIps());
        List<Integer> lnList = new ArrayList<Integer>(resultData.getNumIps());
        List<String> csList = new ArrayList<String>(resultData.getNumIps());
        List<String> oldCsList = new ArrayList<String>(resultData.getNumIps());
        for (int cnt=0; cnt < resultData.getNumIps(); cnt++)
        {
          VelocityAuthoritySelectionData.AuthorityInfo authorityInfo = resultData.getAuthorityEntry(cnt);
          String ip = resultData.getThisFileIpAt(cnt);
          String controlStation = resultData.getThisFileCsAt(cnt);
          Integer lineNumber = resultData.getThisFileLineNumber(cnt);
          boolean makeMeAuthority = resultData.getIsThisFileVelAuthorityAt(cnt);
          
          // Each entry's flags are written whatever was chosen; the chosen side is carried inside
          // the this-file and other-file info the helper receives.
          _queryHelper.setVelocityAuthority(statement, authorityInfo.getThisFileInfo(), authorityInfo.getOtherFileInfo());
          if (makeMeAuthority)
          {
            ipList.add(ip);
            lnList.add(lineNumber);
            csList.add(controlStation);
            // The key is (line number, IP), matching how sendVelocityAuthorityQuery filled the
            // map. A null result means no other model's record was found for that IP, so null is
            // stored as the old station. The map is created by the query step, so that step must
            // have run first.
            AuthorityResult prevAuth = _allAuthorityInfo.get(new Pair<Integer, String>(lineNumber, ip));
            oldCsList.add(prevAuth == null ? null : prevAuth._controlStation);
          }
          
          // Updates every tenth entry. For example, with 25 entries it reports at cnt 0, 10 and
          // 20, giving 0%, 40% and 80%.
          if (cnt % 10 == 0)
          {
            ProgressBarKeeper.barKeeper().updateProgressBar(
              0, (int)((double)cnt / (double)resultData.getNumIps() * 100), true);
          }
        }
      }
      catch (Exception ex)
      {
        ex.printStackTrace();
        try
        {
          // The connection may still be null if opening it was what failed.
          if (conn != null)
          {
            conn.rollback();
          }
        }
        catch (SQLException rbEx)
        {
          rbEx.printStackTrace();
        }
      }
      finally
      {
        try
        {
          // The commit runs in finally; when a later entry throws, the updates already issued were
          // rolled back first, so nothing partial is committed.
          if (conn != null)
          {
            conn.commit();
            conn.close();
          }
        }
        catch (SQLException sEx)
        {
          sEx.printStackTrace();
        }
      }
      // Elapsed time is measured from before the connection opened, so it includes the database
      // round trips.
      System.out.println("Authority commit took " +
        ((double)startTime.getMilliDifference( new ShaiCalendar()) / 1000.0) + " seconds");
    }
    // Runs for both null and non-null data, so every reply ends the check with a completion
    // message.
    System.out.println("-------- VelocityAuthorityManager: finished setting authority, sending complete message.");
    ProgressBarKeeper.barKeeper().destroyProgressBar();
    sendFinishedMessage();
  }
  
  /**
   * Returns true only when at least one entry needs a decision and the selection dialog message
   * was posted; otherwise the completion message is sent immediately.
   */
  public boolean sendVelocityAuthorityQuery(
    SchedulingDomainModel domainModel, Set<ModelInfo> modelsToReplace, List<ModelOverlapInfo> overlapInfo, String newFilename)
  {
    // Reset on every check; it maps each local job identifier added to the selection data to its
    // authority flag at query time.
    _initAuthStatus = new HashMap<Identifier, Boolean>();
    
    System.out.println("-------------------------------- Sending velocity authority query");
    // Kept until sendFinishedMessage forwards and clears it, which happens either here or after
    // the reply is committed.
    _newFilename = newFilename;
    ShaiCalendar startTime = new ShaiCalendar();
    VelocityAuthoritySelectionData vaData = new VelocityAuthoritySelectionData();
    long curModelId = CoreFacade.getDatabaseInterface().getCurrentModelId();
    Connection conn = null;
    // Caches model id to model name for the whole query, so each model's name is fetched from the
    // database at most once when found.
    Map<Long, String> modelInfo = new HashMap<Long, String>();
    try
    {
      conn = new ObjectModelDatabaseHelper(null).getManualConnection(true);
    
      Statement statement = conn.createStatement();

      Map<Integer, List<Activity>> actsByLine = new HashMap<Integer, List<Activity>>();
      // Also fills actsByLine as a side effect. A flow with no line number property contributes a
      // null key, which processAuthorityForLineNumber handles by skipping the query.
      Set<Integer> lineNumbers = getModelLineNumbers(domainModel, actsByLine);
      
      // Rebuilt before the per-line pass, because processPositionOverlap relies on it to skip IPs
      // that the line pass already paired.
      _allAuthorityInfo = new HashMap<Pair<Integer,String>, AuthorityResult>();
      
      for (Integer lineNumber : lineNumbers)
      {
        processAuthorityForLineNumber(domainModel, modelsToReplace, statement, curModelId, vaData, lineNumber, 
          actsByLine.get(lineNumber), modelInfo);
      }

      // Must follow the line loop: any (line, IP) already recorded there is left out of the
      // position results, so a job is not offered twice.
      List<AuthorityResult> ipsToCheck = processPositionOverlap(statement, overlapInfo);
      for (AuthorityResult ip : ipsToCheck)
      {
        AuthorityEntry entry = createAuthorityEntryForResult(statement, modelInfo, ip, null, false);
        // Position matches have no local counterpart, so the local side is null and the other
        // side's line comes from the result itself.
        vaData.addEntry(null, entry);
      }

      // Closed here only on success; the catch closes it when a step throws.
      conn.close();
    }
    catch (Exception e)
    {
      if (conn != null)
      {
        try {conn.close();} catch (SQLException e1) {/*ignore*/}
      }
      // Exceptions are logged, not rethrown, so whatever entries vaData collected before the
      // failure still decide whether the dialog is shown.
      LOGGER.error("Unexpected exception", e);
    }

    MarkTracker.printDifference(MarkTracker.getTotal("authority query"), "total authority query time");
    MarkTracker.printDifference(MarkTracker.getTotal("control station query"), "total control station query time");
    System.out.println("Authority lookup took " +
      ((double)startTime.getMilliDifference( new ShaiCalendar()) / 1000.0) + " seconds");
    // Removes the per-line progress bars created while processing each line.
    ProgressBarKeeper.barKeeper().destroyProgressBarImmediately();
    if (vaData.getNumIps() > 0)
    {
      triggerVelAuthAssignmentDialog(vaData);
    }
    else
      sendFinishedMessage();
    
    return (vaData.getNumIps() > 0);
  }

  /**
   * Builds one local entry per qualifying instance job on the line and pairs it with the other
   * model's record for the same IP, if one exists.
   */
  private void processAuthorityForLineNumber(SchedulingDomainModel domainModel, Set<ModelInfo> modelsToReplace,
       Statement statement, Long curModelId, VelocityAuthoritySelectionData vaData,
       Integer lineNumber, List<Activity> actsForLine, Map<Long, String> modelInfo) throws Exception
  {
    Map<Integer,Integer> progressBarConfig = new HashMap<Integer,Integer>();
    progressBarConfig.put(0, 100);
    double numJobsProcessed = 0;
    double totalJobs = actsForLine.size();
    ProgressBarKeeper.barKeeper().createProgressBar(
      "Checking Velocity authority status for line " + lineNumber, progressBarConfig);
    ProgressBarKeeper.barKeeper().updateProgressBar(0, 0, true);
    Map<String,List<AuthorityResult>> authorityInfo = null; 
    // A null line number skips the database query, so every job on such flows is treated as having
    // no record in another model.
    if (lineNumber != null)
    {
      authorityInfo = 
        _queryHelper.runIpAuthorityQuery(statement, modelsToReplace, lineNumber);
    }
    else
    {
      authorityInfo = new HashMap<String,List<AuthorityResult>>(); 
    }

    for (Activity curModelActivity : actsForLine)
    {
      if (!curModelActivity.getIsInstance())
        continue;
      BoeingJob curModelJob = (BoeingJob)curModelActivity;

      String ipNum = ((BoeingJob)curModelActivity).getIpNumber();
      // Jobs without an IP number, or marked as CMAD context jobs, are never offered for authority
      // selection.
      if (ipNum == null || "".equals(ipNum) ||
        ((Boolean)curModelJob.getPropertyValue("CMAD context job")))
      {
        continue;
      }
      BoeingFlow curModelFlow = (BoeingFlow)domainModel.getModelElement(curModelActivity.getFlow());
      Integer curLocalActLineNum = curModelFlow.getLineNumber();
      // A mismatch only warns. The entry uses the flow's own line, while the _allAuthorityInfo key
      // below uses the line being processed.
      if (!Objects.equal(curLocalActLineNum, lineNumber))
      {
        System.out.println("WARNING: db inconsistency; was processing " + lineNumber +
          ", but " + curModelJob.getIpNumber() + " thinks it is in line " + curLocalActLineNum);
      }
      String ipNumber = curModelJob.getIpNumber();
      boolean currAuthority = (Boolean)curModelJob.getPropertyValue("is velocity authority");
      // The other model's entry is suggested the opposite value. For example, a local job that is
      // already authority gets a rival entry suggested as non-authority.
      boolean suggestedAuthority = currAuthority;
        
      String controlStation = curModelFlow.getControlStation();;
      AuthorityEntry localJobEntry = new AuthorityEntry(
        ipNumber, 
        curModelJob.getId(), 
        "local filename", 
        controlStation, 
        curLocalActLineNum, 
        Long.valueOf(curModelId).toString(),
        currAuthority,
        suggestedAuthority);
      
      AuthorityEntry otherJobEntry = null;
      // Takes the first record for this IP that has a control station; records without one are
      // ignored.
      AuthorityResult csAuth = getExistingAuthorityInfo(ipNum, authorityInfo);
      if (csAuth != null)
      {
        otherJobEntry = createAuthorityEntryForResult(statement, modelInfo, csAuth, curLocalActLineNum, !suggestedAuthority);
        _allAuthorityInfo.put(new Pair<Integer, String>(lineNumber, ipNumber), csAuth);
      }

      Boolean localAuthorityFlag = (Boolean)curModelJob.getPropertyValue("is velocity authority");
      // An entry is offered when the local job is not authority, or when another model also holds
      // a record. A local authority with no rival record is left out. A non-authority job with no
      // rival is added with a null other side.
      if (!localAuthorityFlag || otherJobEntry != null)
      {
        localJobEntry.setCurrAuthority(localAuthorityFlag);
        localJobEntry.setSuggestedAuthority(localAuthorityFlag);
        vaData.addEntry(localJobEntry, otherJobEntry);
        _initAuthStatus.put(localJobEntry.getIdentifier(), localAuthorityFlag);
      }
      
      numJobsProcessed++;
      
      // numJobsProcessed counts only jobs past the filters, while totalJobs counts every activity,
      // so the bar can stop short of 100%. For example, 250 activities of which 200 qualify report
      // 40% and 80%.
      if (numJobsProcessed % 100 == 0)
      {
        ProgressBarKeeper.barKeeper().updateProgressBar(
          0, (int)(numJobsProcessed / totalJobs * 100), true);
      }
    }
  }

  /**
   * The other-model entry is always created as currently holding authority. Its line falls back to
   * the result's stored line when none is passed, which is the position-overlap case. The record's
   * control station must be non-null here.
   */
  private AuthorityEntry createAuthorityEntryForResult(Statement statement, Map<Long, String> modelInfo, 
    AuthorityResult authorityInfo, Integer curLocalActLineNum, boolean suggestedAuthority) throws Exception
  {
    Long modelId = authorityInfo._modelId;
    String modelName = getModelName(modelInfo, modelId, statement);
    if (curLocalActLineNum == null) //then we are in position check mode
    {
      curLocalActLineNum = authorityInfo._lineNumber;
    }
    boolean currOtherAuthority = true;
    
    AuthorityEntry otherJobEntry = new AuthorityEntry(
      authorityInfo._ipNumber,
      new Identifier(authorityInfo._actId.intValue()), 
      modelName, 
      authorityInfo._controlStation.toString(), 
      curLocalActLineNum, 
      modelId.toString(),
      currOtherAuthority,
      suggestedAuthority);
    return otherJobEntry;
  }

  /**
   * Handles only overlaps whose response is REPLACE_OLD_BY_CS_POS. For each overlapping position
   * it queries the other model's jobs, keyed by IP. Each new (line, IP) is recorded in
   * _allAuthorityInfo and returned, so an IP found again at another position on the same line is
   * added once. A null list yields an empty result.
   */
  private List<AuthorityResult> processPositionOverlap(Statement statement, List<ModelOverlapInfo> overlapInfo)
  {
    if (overlapInfo == null)
    {
      System.out.println("WARNING: overlap info is null; not able to process position overlap");
      return new ArrayList<AuthorityResult>();
    }
    List<AuthorityResult> ipsToCheck = new LinkedList<AuthorityResult>();
    for (ModelOverlapInfo currOverlap : overlapInfo)
    {
      BoeingFilePermissionValidator.OverlapResponse response = currOverlap.getResponse();
      if (BoeingFilePermissionValidator.OverlapResponse.REPLACE_OLD_BY_CS_POS.equals(response))
      {
        Set<CsLnPos> overlap = currOverlap.getOverlap();
        for (CsLnPos currPos : overlap)
        {
          Map<String,AuthorityResult> queryResults = new HashMap<String, AuthorityResult>();
          _queryHelper.runPositionQuery(statement, currOverlap.getOtherModel(), currPos, queryResults);
          // Counts only the IPs newly added, so the printed figure can be lower than the number of
          // query results.
          int numToDecommission = 0;
          for (String ip : queryResults.keySet())
          {
            Pair<Integer, String> key = new Pair<Integer,String>(currPos.getLineNumber(), ip);
            if (_allAuthorityInfo.containsKey(key))
            {
              //no point adding something that is already being set or is already denied authority;
            }
            else
            {
              numToDecommission++;
              AuthorityResult result = queryResults.get(ip);
              // Line numbers are filled in here because createAuthorityEntryForResult uses them
              // when no local line is supplied.
              result._lineNumber = currPos.getLineNumber();
              _allAuthorityInfo.put(key, result);
              ipsToCheck.add(result);
            }
          }
          System.out.println("Will decommission " + numToDecommission + " of the " + queryResults.size()  + 
            " results for " + currPos);
        }
      }
    }
    return ipsToCheck;
  }

  /**
   * Looks up the name in the cache first and queries model_info by id only on a miss. When no row
   * matches it returns null and caches nothing, so the same id is queried again next time.
   */
  private String getModelName(Map<Long, String> modelInfo, Long modelId, Statement statement) throws Exception
  {
    String modelName = modelInfo.get(modelId);
    if (modelName == null)
    {
      StringBuilder sqlQuery = new StringBuilder();
      
      sqlQuery.append("SELECT model_info.name FROM model_info WHERE model_info.model_info_id = '");
      sqlQuery.append(modelId);
      sqlQuery.append("'");
      ResultSet subResult = statement.executeQuery(sqlQuery.toString());
      if (subResult.next())
      {
        modelName = subResult.getString(1);
        modelInfo.put(modelId, modelName);
      }
    }
    return modelName;
  }

  /**
   * Posts through the core dispatcher. The data travels in the field the reply subscriber reads
   * back.
   */
  private void triggerVelAuthAssignmentDialog(VelocityAuthoritySelectionData data)
  {
    System.out.println("-------> triggerVelAuthAssignmentDialog()");
    HashMap<String,Object> msgData = new HashMap<String,Object>();
    msgData.put("velocityAuthorityDataField", data);
    AuroraMessage msg = new AuroraMessage("DomainQueryVelAuthAssignments", msgData);
    
    MessagingFacade.coreDispatcher().acceptMsg(msg);
  }

  /**
   * Returns the first record for the IP that has a non-null control station. It returns null when
   * the IP has no records or none of them has a station.
   */
  protected AuthorityResult getExistingAuthorityInfo(String ipNumber, Map<String,List<AuthorityResult>> authorityInfo)
  {
    List<AuthorityResult> followOnQueryList = authorityInfo.get(ipNumber);
    if (followOnQueryList == null)
    {
      return null;
    }
    for (AuthorityResult curr : followOnQueryList)
    {
      String controlStation = curr._controlStation;
      if (controlStation != null)
      {
        return curr;
      }
    }
    return null;
  }

  /**
   * The filename is cleared after being copied, so a later finish without a new query sends a null
   * filename. The completion message is wrapped to be delivered after 3 dispatcher cycles.
   */
  private void sendFinishedMessage()
  {
    Map<String, Object> params = new HashMap<String, Object>();
    params.put("saveFilename", _newFilename);
    _newFilename = null;
    AuroraMessage finishedMsg = new DelayForNCyclesMessage(new AuroraMessage(VEL_AUTH_CHECK_COMPLETE_MSG, params), 3);
    _dispatcher.acceptMsg(finishedMsg);
  }

  /**
   * Collects line numbers from instance flows only. When actsByLine is given, flows sharing a line
   * append to one list, and ids that resolve to no element or to a non-Activity are skipped.
   */
  private Set<Integer> getModelLineNumbers(SchedulingDomainModel domainModel, Map<Integer, List<Activity>> actsByLine)
  {
    Set<Integer> lineNumbers = new HashSet<Integer>();
    for (Flow flow : domainModel.getFlows())
    {
      if (!flow.getIsInstance())
        continue;
      Integer lineNumber = (Integer)flow.getPropertyValue("line number");
      lineNumbers.add(lineNumber);
      if (actsByLine != null)
      {
        List<Activity> actsForLine = actsByLine.get(lineNumber);
        if (actsForLine == null)
        {
          actsForLine = new ArrayList<Activity>();
          actsByLine.put(lineNumber, actsForLine);
        }
        List<Identifier> actIds = flow.getActivities();
        for (Identifier actId : actIds)
        {
          ModelElement act = domainModel.getModelElement(actId);
          if (act != null && act instanceof Activity)
          {
            actsForLine.add((Activity)act);
          }
        }
      }
    }
    return lineNumbers;
  }

  /**
   * One record from another model's query: the model, the activity id, the IP number and its
   * control station.
   */
  protected static class AuthorityResult
  {
    public AuthorityResult(Long booleanSet, Long modelId, Integer actId, String ipNumber, String controlStation)
    {
      _booleanSet = booleanSet;
      _modelId = modelId;
      _actId = actId;
      _ipNumber = ipNumber;
      _controlStation = controlStation;
    }

    /**
     * Two results match when both model id and activity id are equal; the IP and station are not
     * compared.
     */
    public boolean isSameResult(AuthorityResult result2)
    {
      if (_modelId.equals(result2._modelId) && _actId.equals(result2._actId))
        return true;
      else
        return false;
    }

    Long _booleanSet;
    Long _modelId;
    Integer _actId;
    String _ipNumber;
    String _controlStation;
    /**
     * Set only by processPositionOverlap; line-pass results take their line from the local flow
     * instead.
     */
    Integer _lineNumber;
    
    public boolean isBeingDecommissioned()
    {
      return _isBeingDecommissioned;
    }

    public void setIsBeingDecommissioned(boolean isBeingDecommissioned)
    {
      _isBeingDecommissioned = isBeingDecommissioned;
    }
    
    boolean _isBeingDecommissioned = false;
  }

  private String _newFilename;
  private Dispatcher _dispatcher;
  private Map<Identifier, Boolean> _initAuthStatus;
  /**
   * Keyed by (line number, IP). It records every other-model result offered during the current
   * check and is read again when the selections are committed.
   */
  private Map<Pair<Integer, String>, AuthorityResult> _allAuthorityInfo;
  private BoeingDomainModel _domainModel;
  
  /**
   * Created once per manager and shared by the query and commit steps.
   */
  VelocityAuthorityQueryHelper _queryHelper = new VelocityAuthorityQueryHelper();

  private static final Logger LOGGER = LoggerFactory.getLogger(VelocityAuthorityManager.class);
  /**
   * Message name the check subscriber listens for; VEL_AUTH_CHECK_COMPLETE_MSG names the delayed
   * message that ends every check.
   */
  public static final String CHECK_VEL_AUTH_MSG = "checkVelAuthMsg";
  public static final String VEL_AUTH_CHECK_COMPLETE_MSG = "velAuthCheckCompleteMsg";
  
  @SuppressWarnings("unused")
  private final static boolean TRACING = false;
}

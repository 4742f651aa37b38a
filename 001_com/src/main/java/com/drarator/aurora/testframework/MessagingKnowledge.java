/*
 * Holds three static tables of message names used by the test framework: names to record, a
 * multimap from an opening message to the message or messages that close it, and names that
 * trigger a flush. Static blocks fill the tables when the class loads, and the add methods extend
 * them at runtime. getRecordedMessages and getBookend return live views rather than copies, so
 * callers see later additions.
 */
package com.drarator.aurora.testframework;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Multimap;
import com.drarator.aurora.filing.filer.FileManager;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * This class contains important knowledge regarding the messaging system.
 * It lists the messages that are relayed for recording. It also describes
 * book ended messages and messages that need a flush.
 *
 */
public class MessagingKnowledge
{
	
	/**
	 * This is a mutable ArrayList so that addRecordedMessage can append to it. Duplicates are
	 * kept, and getRecordedMessages returns this same list, so changes made by any caller affect
	 * every later reader.
	 */
	private static List<String> RECORD_MESSAGES = Lists.newArrayList("GuiCreateFlow",
			 														 "GuiAddActivityToFlow",
			 														 "GuiCreateActivityInTree",
			 														 "GuiCreateResource",
			 														 "GuiCreateResourceSet",
			 														 "GuiCreateCalendar",
			 														 "GuiCreateConstraint",
			 														 "GuiCreateResourceOptionElement",
			 														 "GuiCreateResourceOptionList",
			 														 "GuiCreateHolidaySet",
			 														 "GuiEditFlow",
			 														 "GuiEditActivity",
			 														 "GuiEditResource",
			 														 "GuiEditResourceSet",
			 														 "GuiEditConstraint",
			 														 "GuiEditResourceOptionElement",
			 														 "GuiEditHolidaySet",
			 														 "GuiDestroyFlow",
			 														 "GuiDestroyActivity",
			 														 "GuiDestroyResource",
			 														 "GuiDestroyResourceSet",
			 														 "GuiDestroyCalendar",
			 														 "GuiDestroyConstraint",
			 														 "GuiDestroyResourceOptionElement",
			 														 "GuiDestroyResourceOptionList",
			 														 "GuiDestroyHolidaySet",
			 														  FileManager.GUI_NEW_FILE,
			 														 "GuiStartScheduling",
			 														 "GuiStartOptimizing",
			 														 "ReLevelSchedule",
			 														 "GuiUnscheduleInstance",
			 														 "AnalyzeBufferIncursions",
			 														 "DetermineCriticalChain",
			 														 "DetermineFeederChains",
			 														 "InsertBuffers",
			 														 "RemoveBuffers",
			 														 "UpdateNowVariable",
			 														 "SetManipulateDuration",
			 														 "RequestSaveUISession",
			 														 "RequestLoadUISession",
			 														 "RequestDeleteUISession",
			 														 "ExportToMSProject",
			 														 "ImportFromMSProjectFile",
			 														 "ImportFromExcel");


	/**
	 * Stores messages that open and close each other.
	 */
	private static Multimap<String,String> BOOKEND_MESSAGES = ArrayListMultimap.create();
	/**
	 * One closer can serve several openers: GuiStartScheduling and ReLevelSchedule both end with
	 * DoneSendingScheduleInfo, and ImportFromMSProjectFile and ImportFromExcel share
	 * ImportFromMSProjectFileComplete.
	 */
	static
	{
		BOOKEND_MESSAGES.put(FileManager.GUI_NEW_FILE,FileManager.COMPLETE_NEW);
		BOOKEND_MESSAGES.put(FileManager.GUI_SAVE_FILE,FileManager.COMPLETE_SAVE);
		// The client-side save and load pairs reuse the FileManager names with a "Client" prefix
		// on both ends.
		BOOKEND_MESSAGES.put("Client"+FileManager.GUI_SAVE_FILE,"Client"+FileManager.COMPLETE_SAVE);
		BOOKEND_MESSAGES.put(FileManager.GUI_LOAD_FILE,FileManager.COMPLETE_LOAD);
		BOOKEND_MESSAGES.put("Client"+FileManager.GUI_LOAD_FILE,"Client"+FileManager.COMPLETE_LOAD);
		BOOKEND_MESSAGES.put("GuiStartScheduling","DoneSendingScheduleInfo");
		BOOKEND_MESSAGES.put("GuiStartOptimizing","DoneOptimizing");
		BOOKEND_MESSAGES.put("ReLevelSchedule","DoneSendingScheduleInfo");
		BOOKEND_MESSAGES.put("AnalyzeBufferIncursions","DoneAnalyzingBufferIncursions");
		BOOKEND_MESSAGES.put("DetermineCriticalChain","DoneFindingCriticalChain");
		BOOKEND_MESSAGES.put("DetermineFeederChains","DoneFindingFeederChains");
		BOOKEND_MESSAGES.put("InsertBuffers","InsertBuffersComplete");
		BOOKEND_MESSAGES.put("RemoveBuffers","RemoveBuffersComplete");
		BOOKEND_MESSAGES.put("SetManipulateDuration","CompleteSendSetDuration");
		// putAll gives one opener two possible closers, an accept and a refuse, so getBookend
		// returns both.
		BOOKEND_MESSAGES.putAll("RequestSaveUISession",Arrays.asList("AcceptSaveUISession","RefuseSaveUISession"));
		BOOKEND_MESSAGES.putAll("RequestLoadUISession",Arrays.asList("AcceptLoadUISession","RefuseLoadUISession"));
		BOOKEND_MESSAGES.putAll("RequestDeleteUISession",Arrays.asList("AcceptDeleteUISession","RefuseDeleteUISession"));
		BOOKEND_MESSAGES.put("ExportToMSProject","CompleteExportToMSProject");
		BOOKEND_MESSAGES.put("ImportFromMSProjectFile","ImportFromMSProjectFileComplete");
		BOOKEND_MESSAGES.put("ImportFromExcel","ImportFromMSProjectFileComplete");
	}
	
	
	/**
	 * Stores messages that make the step protocol flush the messages it's holding onto.
	 */
	private static Set<String> FLUSH_MESSAGES = new HashSet<>();
	static
	{
		// Membership is by exact name. DomainStartScheduling and DomainStartOptimizing flush
		// although they are not in the record list, while GuiStartScheduling is recorded but does
		// not flush.
		FLUSH_MESSAGES.add("GuiDestroyFlow");
		FLUSH_MESSAGES.add("GuiDestroyActivity");
		FLUSH_MESSAGES.add(FileManager.GUI_NEW_FILE);
		FLUSH_MESSAGES.add(FileManager.GUI_LOAD_FILE);
		FLUSH_MESSAGES.add("DomainStartScheduling");
		FLUSH_MESSAGES.add("DomainStartOptimizing");
		FLUSH_MESSAGES.add("ReLevelSchedule");
	}
	
	
	
	public static void addRecordedMessage(String message)
	{
		RECORD_MESSAGES.add(message);
	}
	
	
	public static void addBookEnds(String startMsg, String endMsg)
	{
		// ArrayListMultimap keeps duplicate pairs, so adding the same pair twice makes getBookend
		// list that closer twice.
		BOOKEND_MESSAGES.put(startMsg, endMsg);
	}
	
	
	public static void addFlushMessage(String message)
	{
		// A name that is already present is ignored.
		FLUSH_MESSAGES.add(message);
	}
	
	
	public static List<String> getRecordedMessages()
	{
		return RECORD_MESSAGES;
	}

	
	public static String[] getOppositeBookends()
	{
		// Copying into a set drops repeated closers. DoneSendingScheduleInfo and
		// ImportFromMSProjectFileComplete each appear twice among the values but only once in the
		// array, whose order is unspecified.
		Set<String> bookends = new HashSet<>(BOOKEND_MESSAGES.values());
		return bookends.toArray(new String[] {});
	}
	
	
	public static Collection<String> getBookend(String message)
	{
		// Multimap.get returns an empty collection, not null, for an unknown message, and that
		// collection is a live view of the map's entries.
		return BOOKEND_MESSAGES.get(message);
	}

	
	public static boolean needsFlush(String message)
	{
		// This is a case-sensitive exact match against the flush set.
		return FLUSH_MESSAGES.contains(message);
	}

}

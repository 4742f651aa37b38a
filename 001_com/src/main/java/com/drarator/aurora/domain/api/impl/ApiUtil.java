/*
 * Connects an API layer to the UI message dispatcher and converts values between API form and the
 * internal model. Outgoing messages go to the UI dispatcher. sendMessageWaitForMessage then waits
 * on the shared _monitor while a SubscriberNotifier counts the expected reply names in order and
 * wakes it. initializeTranslationTable installs entries per element kind that pair two property
 * names and, where units or types differ, a TranslationFunction built by the factory methods
 * below. SaveLoadNotifier and ImportNotifier match replies by file name, record whether the
 * success message arrived and wake a thread waiting on a lock object the caller supplies.
 */
package com.drarator.aurora.domain.api.impl;

import com.google.common.base.Objects;
import com.drarator.aurora.domain.api.helpers.CapacityChangeRelation;
import com.drarator.aurora.domain.api.helpers.ResourceAssignment;
import com.drarator.aurora.domain.api.helpers.ResourceComparisonType;
import com.drarator.aurora.domain.api.helpers.ResourceConsumptionType;
import com.drarator.aurora.domain.api.helpers.ResourceUseProfile;
import com.drarator.aurora.domain.api.impl.translation.TranslationFunction;
import com.drarator.aurora.domain.api.impl.translation.TranslationTable;
import com.drarator.aurora.domain.api.impl.translation.TranslationTableEntry;
import com.drarator.aurora.filing.filer.FileManager;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.MessagingFacade;
import com.drarator.aurora.messaging.Subscriber;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.ResourceOptionElementWrapper;
import com.drarator.aurora.util.ShaiCalendar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class ApiUtil {
    /**
     * Milliseconds, since it is added to System.currentTimeMillis() to form the deadline; 20000 ms
     * is twenty seconds.
     */
    public static final long DEFAULT_TIMEOUT = 20000;
    /**
     * Lock shared by sendMessageWaitForMessage and every SubscriberNotifier; a waiting caller
     * releases it inside wait(), so another caller can enter meanwhile.
     */
    private static Object _monitor = new Object();

    //// SENDING AND RECIEVING ////
    public static void sendMessage(String type, Map<String, Object> data) {
        AuroraMessage msg = new AuroraMessage(type, data);
        // Returns as soon as the dispatcher has accepted the message and waits for no reply.
        MessagingFacade.uiDispatcher().acceptMsg(msg);
    }

    /**
     * Sends a message and blocks the caller until every type in waitForTypes has been received, in
     * the listed order, or DEFAULT_TIMEOUT passes. Each caller waits for its own notifier, since
     * wait() releases _monitor and exchanges can overlap.
     */
    public static void sendMessageWaitForMessage(String type, Map<String, Object> data, List<String> waitForTypes) {
        synchronized (_monitor) {
            SubscriberNotifier s = new SubscriberNotifier(waitForTypes);
            // Subscribing before the send means a reply that comes back at once is not missed.
            s.subscribe();

            sendMessage(type, data);
            // The deadline is fixed once, so each wake-up, including a notifyAll meant for another
            // caller's notifier, shortens the remaining wait instead of restarting it; woken after
            // 5000 ms, the next wait is at most 15000 ms.
            long deadline = System.currentTimeMillis() + DEFAULT_TIMEOUT;
            try {
                // wait() releases _monitor, which lets the notifier's synchronized block enter.
                // The loop waits until this notifier has seen all its messages, the timeout
                // passes, or an interrupt arrives. An interrupt restores the interrupt flag.
                while (s._index < s._msgs.size()) {
                    long remaining = deadline - System.currentTimeMillis();
                    // wait(0) would block with no timeout, so a zero or negative remainder has to
                    // end the loop here.
                    if (remaining <= 0) {
                        break;
                    }
                    _monitor.wait(remaining); // wait for the messages to come in
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }

            // Runs after success, timeout or interrupt alike; the method returns void, so the
            // caller is not told which of these happened.
            s.unsubscribe();
        }
    }

    /**
     * Follows an ordered list of expected message names; _index counts how many of them have
     * matched so far.
     */
    static class SubscriberNotifier implements Subscriber {
        List<String> _msgs;
        int _index = 0;
        public SubscriberNotifier(List<String> msgs) {
            // Keeps the caller's list itself, and subscribe and unsubscribe both walk it, so it
            // must not change between those calls.
            _msgs = msgs;
        }

        public void subscribe() {
            for (String msg : _msgs) {
                MessagingFacade.uiDispatcher().subscribe(this, msg);
            }
        }

        public void unsubscribe() {
            for (String msg : _msgs) {
                MessagingFacade.uiDispatcher().unsubscribe(this, msg);
            }
        }

        @Override
        public boolean receiveMsg(AuroraMessage msg) {
            // Only the next expected name moves _index forward, and names arriving out of order
            // are ignored; for [A, B], the sequence B, A, B moves _index from 0 to 1, then to 2,
            // and then notifies.
            if (_index < _msgs.size() && msg.getMsgName().equals(_msgs.get(_index))) {
                _index++;
                if (_index == _msgs.size()) {
                    // Taking _monitor here waits until the caller has entered wait() and released
                    // the lock; notifyAll wakes every waiter, and each one rechecks its own
                    // notifier's _index.
                    synchronized (_monitor) {
                        _monitor.notifyAll();
                    }
                }
            }
            // Returns true for every message, whether it matched or not.
            return true;
        }
    }


    //// TYPE CONVERSIONS ////
    static ResourceUseProfile convertAuroraMapToProfile(Map<String,Object> map) {
        if (map == null) {
            // A null map gives an empty profile rather than an exception.
            return new ResourceUseProfile();
        }
        // Expects a Double[] under quantities, a ShaiCalendar[] under dates and a ShaiCalendar
        // under end date; a missing dates or end date entry throws NullPointerException below.
        Double[] quantities = (Double[]) map.get("quantities");

        // convert ShaiCalendars to Dates.
        ShaiCalendar[] calendars = (ShaiCalendar[]) map.get("dates");
        List<Date> dates = new ArrayList<>();
        ShaiCalendar endDate = (ShaiCalendar) map.get("end date");

        for (ShaiCalendar cal : calendars) {
            // Dates keep the order of the calendars array, so they stay index-aligned with the
            // quantities.
            dates.add(cal.getTime());
        }

        return new ResourceUseProfile(dates, endDate.getTime(), Arrays.asList(quantities));
    }

    /**
     * Builds a new table on every call; apiDurationUnits sets the factor for every duration entry,
     * while the date, list, assignment and relation functions do not depend on it.
     */
    static TranslationTable initializeTranslationTable(String apiDurationUnits) {
        TranslationTable transTable = new TranslationTable();

        TranslationFunction daysDurationTransFn = getDaysDurationFn(apiDurationUnits); // for properties reported as a number of days
        TranslationFunction hourTimeTransFn = getHourTimeFn(apiDurationUnits);
        TranslationFunction dateTransFn = getDateFn();
        TranslationFunction listOfDatesTransFn = getListOfDatesFn();
        TranslationFunction listOfResourceAssignmentTrans = getResourceAssignmentFn();
        TranslationFunction capacityChangeTrans = getCapacityChangeFn();

        // flow transforms
        transTable.install(new TranslationTableEntry("flow", "days duration", "duration", daysDurationTransFn));
        // Entries built with three arguments carry no TranslationFunction, only the paired names.
        transTable.install(new TranslationTableEntry("flow", "key activity", "key task"));

        transTable.install(new TranslationTableEntry("flow", "start date", "start date", dateTransFn));
        transTable.install(new TranslationTableEntry("flow", "end date", "end date", dateTransFn));
        transTable.install(new TranslationTableEntry("flow", "early start date", "early start date", dateTransFn));
        transTable.install(new TranslationTableEntry("flow", "late end date", "late end date", dateTransFn));
        transTable.install(new TranslationTableEntry("flow", "target start date", "target start date", dateTransFn));

        transTable.install(new TranslationTableEntry("flow", "resource assignments", "resource assignments", listOfResourceAssignmentTrans));
        // Max flow time reuses the days-duration function, so it converts with the same units as
        // duration.
        transTable.install(new TranslationTableEntry("flow", "max flow time", "max flow time", daysDurationTransFn));

        // activity transforms
        transTable.install(new TranslationTableEntry("activity", "days duration", "duration", daysDurationTransFn));
        transTable.install(new TranslationTableEntry("activity", "minimum duration", "minimum duration", daysDurationTransFn));
        // The hour-based function makes the internal value a number of hours, whereas entries
        // using the days-duration function hold a number of days.
        transTable.install(new TranslationTableEntry("activity", "scheduled duration", "scheduled duration", hourTimeTransFn));

        transTable.install(new TranslationTableEntry("activity", "start date", "start date", dateTransFn));
        transTable.install(new TranslationTableEntry("activity", "end date", "end date", dateTransFn));
        transTable.install(new TranslationTableEntry("activity", "early start date", "early start date", dateTransFn));
        transTable.install(new TranslationTableEntry("activity", "late end date", "late end date", dateTransFn));
        transTable.install(new TranslationTableEntry("activity", "target start date", "target start date", dateTransFn));

        transTable.install(new TranslationTableEntry("activity", "resource assignments", "resource assignments", listOfResourceAssignmentTrans));

        transTable.install(new TranslationTableEntry("activity", "risk", "importance"));

        transTable.install(new TranslationTableEntry("activity", "inactive dates", "inactive dates", listOfDatesTransFn));
        transTable.install(new TranslationTableEntry("activity", "aggressive duration", "aggressive duration", hourTimeTransFn));
        transTable.install(new TranslationTableEntry("activity", "safe duration", "safe duration", hourTimeTransFn));

        // resource transforms
        transTable.install(new TranslationTableEntry("resource", "start date", "start date", dateTransFn));
        transTable.install(new TranslationTableEntry("resource", "end date", "end date", dateTransFn));

        // constraint transforms
        transTable.install(new TranslationTableEntry("constraint", "first", "schedulable 1"));
        transTable.install(new TranslationTableEntry("constraint", "second", "schedulable 2"));
        transTable.install(new TranslationTableEntry("constraint", "roe1", "resource set 1"));
        transTable.install(new TranslationTableEntry("constraint", "roe2", "resource set 2"));
        transTable.install(new TranslationTableEntry("constraint", "offset", "offset", daysDurationTransFn));
        transTable.install(new TranslationTableEntry("constraint", "max offset", "max offset", daysDurationTransFn));
        // Converts between CapacityChangeRelation constants and the strings scheduled start and
        // scheduled end.
        transTable.install(new TranslationTableEntry("constraint", "relation", "relation", capacityChangeTrans));

        // resource_requirement
        transTable.install(new TranslationTableEntry("resource_requirement", "customDuration", "customDuration", daysDurationTransFn));
        return transTable;
    }

    //// TRANSLATION FUNCTIONS ////
    public static TranslationFunction getDaysDurationFn(String inUnits) {
        // The factor is how many API units make one day, and a null or unrecognized unit keeps the
        // default of 86400 (seconds); for hours, userToAurora(48) gives 48 / 24 = 2.0 days and
        // auroraToUser(2) gives 48.0.
        double conversionFactor = 60 * 60 * 24;
        if (inUnits != null) {
            if (inUnits.equals("minutes")) {
                conversionFactor = 60 * 24;
            } else if (inUnits.equals("hours")) {
                conversionFactor = 24;
            } else if (inUnits.equals("days")) {
                conversionFactor = 1;
            }
        }
        
        // Copied into a final local because conversionFactor is reassigned above, and the
        // anonymous class can only capture effectively final variables.
        final double officialConversionFactor = conversionFactor;
        return new TranslationFunction() {
            @Override
            public Object userToAurora(Object value) {
                return ((Number) value).doubleValue() / officialConversionFactor;
            }

            @Override
            public Object auroraToUser(Object value) {
                return ((Number) value).doubleValue() * officialConversionFactor;
            }
        };
    }

    public static TranslationFunction getHourTimeFn(String inUnits) {
        // The factor is how many API units make one hour, with a default of 3600 (seconds) for
        // null or unknown units; for minutes, userToAurora(90) gives 1.5 hours and
        // auroraToUser(1.5) gives 90.
        double conversionFactor = 60 * 60;
        if (inUnits != null) {
            if (inUnits.equals("minutes")) {
                conversionFactor = 60;
            } else if (inUnits.equals("hours")) {
                conversionFactor = 1;
            } else if (inUnits.equals("days")) {
                conversionFactor = 1.0 / 24;
            }
        }
        
        final double officialConversionFactor = conversionFactor;
        return new TranslationFunction() {
            @Override
            public Object userToAurora(Object value) {
                return ((Number) value).doubleValue() / officialConversionFactor;
            }
            
            @Override
            public Object auroraToUser(Object value) {
                // Math.round returns a long, so this direction yields whole numbers while
                // userToAurora yields doubles; in days, auroraToUser(6) gives Math.round(0.25) =
                // 0.
                return Math.round((((Number) value).doubleValue() * officialConversionFactor));
            }
        };
    }

    public static TranslationFunction getDateFn() {
        return new TranslationFunction() {
            @Override
            public Object userToAurora(Object value) {
                // Accepts a ShaiCalendar unchanged or wraps a Date in a new ShaiCalendar; any
                // other type throws ClassCastException.
                if (value instanceof ShaiCalendar) {
                    return value;
                } else {
                    return new ShaiCalendar((Date) value);
                }
            }

            @Override
            public Object auroraToUser(Object value) {
                return ((ShaiCalendar) value).getTime();
            }
        };
    }

    public static TranslationFunction getListOfDatesFn() {
        return new TranslationFunction() {
            @Override
            public Object auroraToUser(Object value) {
                List<ShaiCalendar> calendars = (List<ShaiCalendar>) value;
                // A null list passes through as null in both directions; otherwise the elements
                // are converted one at a time, in order.
                if (calendars == null) {
                    return null;
                }

                List<Date> dates = new ArrayList<>();
                for (ShaiCalendar calendar : calendars) {
                    dates.add(calendar.getTime());
                }
                return dates;
            }

            @Override
            public Object userToAurora(Object value) {
                List<Date> dates = (List<Date>) value;
                if (dates == null) {
                    return null;
                }
                List<ShaiCalendar> calendars = new ArrayList<>();
                for (Date date : dates) {
                    calendars.add(new ShaiCalendar(date));
                }
                return calendars;
            }
        };
    }

    public static TranslationFunction getResourceAssignmentFn() {
        return new TranslationFunction() {
            @Override
            public Object userToAurora(Object value) {
                // Translating an assignment list toward the internal model always throws, so this
                // entry only serves reads.
                throw new UnsupportedOperationException("Cannot set resource assignments using setProperty. Use setResourceAssignments() instead.");
            }

            @Override
            public Object auroraToUser(Object value) {
                // Used to resolve a resource option element id into its resource or set.
                SchedulingGuiDataModel dataModel = GuiFacade.getGuiDataModel();

                List<?> oldList = (List<?>) value;
                List<ResourceAssignment> newLst = new ArrayList<>();
                for (Object oldListVal : oldList) {
                    // The source element must be the model's ResourceAssignment, which shares its
                    // simple name with the helper type built here, hence the fully qualified name.
                    com.drarator.aurora.model.elements.ResourceAssignment oldAssn = (com.drarator.aurora.model.elements.ResourceAssignment) oldListVal;
                    ResourceAssignment rsrcAssn = new ResourceAssignment();

                    rsrcAssn.setStartDate(oldAssn.getStartDate().getTime());
                    rsrcAssn.setEndDate(oldAssn.getEndDate().getTime());
                    rsrcAssn.setResourceId(oldAssn.getResourceId());
                    rsrcAssn.setQuantity(oldAssn.getQuantity());
                    rsrcAssn.setConsumptionType(oldAssn.isConsumer() ? ResourceConsumptionType.RESOURCE_CONSUMED : ResourceConsumptionType.RESOURCE_UNCONSUMED);
                    // The comparison id is used as an ordinal into
                    // ResourceComparisonType.values(), so ids must follow the enum's declaration
                    // order; id 0 picks the first constant, and an id past the last one throws
                    // ArrayIndexOutOfBoundsException.
                    rsrcAssn.setComparisonType(ResourceComparisonType.values()[oldAssn.getComparisonId()]);

                    // For an option element id of -1 the lookup is skipped and the resource set id
                    // stays unset.
                    if (oldAssn != null && oldAssn.getResourceOptionElementId().getValue() != -1) {
                        ResourceOptionElementWrapper resourceOptionElement = dataModel.getResourceOptionElement(oldAssn.getResourceOptionElementId());
                        rsrcAssn.setResourceSetId(resourceOptionElement.getResourceOrSet());
                    }

                    newLst.add(rsrcAssn);
                }
                return newLst;
            }
        };
    }

    public static TranslationFunction getCapacityChangeFn() {
        return new TranslationFunction() {
            @Override
            public Object auroraToUser(Object value) {
                // The literal is compared first, so a null value falls through unchanged, and
                // values that are not recognized pass through unchanged in both directions.
                if ("scheduled start".equals(value)) {
                    return CapacityChangeRelation.CHANGE_AT_START;
                } else if ("scheduled end".equals(value)) {
                    return CapacityChangeRelation.CHANGE_AT_END;
                } else {
                    return value;
                }
            }

            @Override
            public Object userToAurora(Object value) {
                if (CapacityChangeRelation.CHANGE_AT_START.equals(value)) {
                    return "scheduled start";
                } else if (CapacityChangeRelation.CHANGE_AT_END.equals(value)) {
                    return "scheduled end";
                } else {
                    return value;
                }
            }
        };
    }

    /**
     * Waits on a save or load reply: it matches the reply by file name, keeps the matched message
     * and wakes one thread waiting on _toNotify.
     */
    static class SaveLoadNotifier implements Subscriber {
        private final String _filename;
        private final Object _toNotify;
        private final String _successMessage;
        private final String _failureMessage;
        private boolean _success = false;
        private AuroraMessage _result;

        public SaveLoadNotifier(String filename, Object toNotify, String successMessage, String failureMessage) {
            // A trailing .cmp in any case is dropped so that names with and without it compare
            // equal; Plan.CMP becomes Plan.
            if (filename.toLowerCase().endsWith(".cmp")){
                filename = filename.substring(0,filename.length()-4);
            }
            _filename = filename;
            _toNotify = toNotify;
            _successMessage = successMessage;
            _failureMessage = failureMessage;
        }

        /**
         * Null until a matching reply arrives.
         */
        public AuroraMessage getResult() {
            return _result;
        }

        public void subscribe() {
            MessagingFacade.uiDispatcher().subscribe(this, _successMessage);
            MessagingFacade.uiDispatcher().subscribe(this, _failureMessage);
        }

        public void unsubscribe() {
            MessagingFacade.uiDispatcher().unsubscribe(this, _successMessage);
            MessagingFacade.uiDispatcher().unsubscribe(this, _failureMessage);
        }
        
        protected String getNameWithoutCmp(String msgFilename){
        	// Returns null for null; otherwise it strips a trailing .cmp in any case, as the
        	// constructor does.
        	if (msgFilename == null){return null;}
        	if (msgFilename.toLowerCase().endsWith(".cmp")) {
        		msgFilename = msgFilename.substring(0, msgFilename.length()- 4);
        	}
        	return msgFilename;
        }
        
        

        @Override
        public boolean receiveMsg(AuroraMessage msg) {
            String msgFilename = getNameWithoutCmp((String) msg.getField("filename"));
            String referenceName = getNameWithoutCmp((String)msg.getField(FileManager.REFERENCE_NAME));
            
            // A reply matches when either its filename field or its reference-name field, with
            // .cmp removed, equals the stored name; Guava's Objects.equal accepts nulls.
            boolean isMatch =  Objects.equal(_filename, msgFilename) || Objects.equal(_filename, referenceName);
            if (isMatch) {
                _result = msg;
                // A matched failure message still stores _result and notifies but leaves _success
                // false, so the waiter tells the two outcomes apart through wasSuccessful().
                if (_successMessage.equals(msg.getMsgName())) {
                    _success = true;
                }
                // notify() requires holding the monitor of _toNotify, or it throws
                // IllegalMonitorStateException; it wakes only one thread waiting on that object.
                synchronized (_toNotify) {
                    _toNotify.notify();
                }
            }

            return true;
        }

        /**
         * False until the success message for this file has arrived; a failure reply never sets
         * it.
         */
        public boolean wasSuccessful() {
            return _success;
        }
    }

    /**
     * Like SaveLoadNotifier, but it subscribes only to the success message and matches the file
     * name exactly, with no .cmp stripping and no reference-name check.
     */
    static class ImportNotifier implements Subscriber {
        private final String _filename;
        private final Object _toNotify;
        private final String _successMessage;
        private boolean _success = false;

        public ImportNotifier(String filename, Object toNotify, String successMessage) {
            _filename = filename;
            _toNotify = toNotify;
            _successMessage = successMessage;
        }

        public void subscribe() {
            MessagingFacade.uiDispatcher().subscribe(this, _successMessage);
        }

        public void unsubscribe() {
            MessagingFacade.uiDispatcher().unsubscribe(this, _successMessage);
        }

        @Override
        public boolean receiveMsg(AuroraMessage msg) {
            String msgFilename = (String) msg.getField("filename");
            // A reply without a filename is ignored, and otherwise the name must match exactly,
            // including case.
            if (msgFilename != null && _filename.equals(msgFilename)) {
                if (_successMessage.equals(msg.getMsgName())) {
                    _success = true;
                }
                synchronized (_toNotify) {
                    _toNotify.notify();
                }
            }
            return true;
        }

        public boolean wasSuccessful() {
            return _success;
        }
    }
}

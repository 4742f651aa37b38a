/*
 * Reads the version header at the start of a Java-serialized stream and, when it differs from the
 * wanted version, rewrites the stream in memory through a chain of conversion steps. A version
 * state is a map from domain key to version string, with the null key standing for the core.
 * getVersioningSequence plans the steps: it builds each domain's chain of versions from its
 * VersionRelations, then advances one domain whose dependencies are met per step, falling back to
 * the core. Each step loads converter and name-map classes by reflection from the domain's
 * package, merges them, and runs them over a byte buffer that feeds the next step. Failure is
 * signalled through the shared static flag _versioningSucceeded, and user messages go out through
 * the Dispatcher.
 */
package com.drarator.aurora.filing.filer;

import com.google.common.base.Joiner;
import com.google.common.base.Objects;
import com.google.common.io.Closeables;
import com.drarator.aurora.AuroraException;
import com.drarator.aurora.AuroraLoaderCore;
import com.drarator.aurora.exceptionhandling.CentralExceptionHandler;
import com.drarator.aurora.filing.filer.conversions.FileConverter;
import com.drarator.aurora.filing.filer.conversions.MetaFileConverter;
import com.drarator.aurora.filing.filer.conversions.MetaNameMap;
import com.drarator.aurora.filing.filer.conversions.NameMap;
import com.drarator.aurora.filing.filer.conversions.ScaVersionRelations;
import com.drarator.aurora.filing.filer.conversions.VersionRelations;
import com.drarator.aurora.filing.filer.networked.FileReceiver;
import com.drarator.aurora.filing.filer.networked.FileTransmitter;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.DelayForMsgCondMessage;
import com.drarator.aurora.messaging.Dispatcher;
import com.drarator.aurora.util.Pair;
import com.drarator.aurora.util.progress.ProgressBarKeeper;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Either constructor seeds the default domain under the null key in both maps, so lookups for
 * plain-version files always find relations and a package.
 */
public class VersionHandler {

	public static final boolean RECORD_FINAL_VERSION_STATE = false;

	/**
	 * Default key to use for the {@link #_versionRelations} map to store domain independent
	 * version relations.
	 */
	public static final String DEFAULT_PACKAGE_KEY = null;
	private static final Logger LOGGER = LoggerFactory.getLogger(VersionHandler.class);

	/**
	 * When true, convert copies a long that follows the version header from input to output
	 * unchanged; the two-argument constructor always sets it true.
	 */
	private final boolean _useConfirmationNumber;

	/**
	 * Maps domain keys to package strings where FileConverter implementations are
	 * stored.
	 */
	protected Map<String, String> _packageMap = new LinkedHashMap<String, String>();
	/**
	 * Maps domain keys to VersionRelation classes
	 */
	protected Map<String, VersionRelations> _versionRelations
		= new LinkedHashMap<String, VersionRelations>();
	/**
	 * Static, so every instance shares it; tryConversion sets it true at the start of each step, a
	 * failed load or conversion sets it false, and getCurrentVersionInputStream checks it after
	 * each step.
	 */
	protected static boolean _versioningSucceeded = true;
	protected Dispatcher _dispatcher;
	protected boolean _isBackEnd = false;
	/**
	 * Only its last path element is used, as the file name in the back-end progress text; when
	 * unset the text says File.
	 */
	protected String _fileContext; 
	/**
	 * Class filter of the streams read here; none when null.
	 */
	protected ObjectInputFilter _inputFilter;

	/**
	 * @param defaultPackage
	 *        package in which to load file converters from. Should not end
	 *        with "."
	 */
	public VersionHandler(String domain, String defaultPackage) {
		// Builds the default relations for the given domain and turns the confirmation number on.
		this(new ScaVersionRelations(domain), true, defaultPackage);
	}

	/**
	 * Creates a VersionHandler with the given default version relations and
	 * default converter package.
	 */
	public VersionHandler(VersionRelations versioner, boolean useConfirmationNumber, String defaultPackage) {
		// LinkedHashMap accepts the null key; getVersion also files a single plain version under
		// null, so such files resolve to these defaults.
		_versionRelations.put(DEFAULT_PACKAGE_KEY, versioner);
		_useConfirmationNumber = useConfirmationNumber;
		_packageMap.put(DEFAULT_PACKAGE_KEY, defaultPackage);
	}
	
	/**
	 * Sets whether this VersionHandler runs on a back end.
	 */
	public void setBackEnd(boolean backEnd) {
		_isBackEnd = backEnd;	
	}
	
	public void setFileContext(String fileContext) {
		_fileContext = fileContext;
	}

	/**
	 * Applied to every ObjectInputStream built here, both when reading headers and during
	 * conversion.
	 */
	public void setInputFilter(ObjectInputFilter inputFilter) {
		_inputFilter = inputFilter;
	}
	

	/**
	 * Needed for back-end load messages and for planning failure messages; only
	 * reportVersioningProblem tolerates it being unset.
	 */
	public void setDispatcher(Dispatcher dispatcher) {
		_dispatcher = dispatcher;
	}

	/**
	 * True/false to indicate whether there was an issue while versioning. If false,
	 * client should not continue reading data from a stream.
	 */
	public boolean isVersioningSucceeded() {
		// Reads the shared static flag, so it reflects the last step run by any instance.
		return _versioningSucceeded;
	}

	public void addVersionRelations(String domain, VersionRelations relations) {
		// Files carrying this domain key need both this entry and a package from
		// addConversionFilePackage: planning reads the relations and getFileConverter reads the
		// package.
		_versionRelations.put(domain, relations);
	}

	/**
	 * Builds the single-entry map that a plain version header reads as, e.g. version 7 gives
	 * {null=7}, so equality checks against getVersion results line up.
	 */
	public static Map<String, String> createDefaultVersionMap(String version) {
		Map<String,String> versionMap = new HashMap<String,String>();
		versionMap.put(DEFAULT_PACKAGE_KEY, version);
		return versionMap;
	}

	protected Map<String, String> getConversionFilePackages() {
		return _packageMap;
	}
	public void addConversionFilePackage(String domain, String packageStr) {
		_packageMap.put(domain, packageStr);
	}

	
	/**
	 * Check whether a conversion from the given version can take place to the target version
	 */
	public boolean checkFileConverterExists(Map<String, String> currentDomainVersion,
			Map<String, String> targetDomainVersion, FileManager.MissingFileConverterInfo errorReportingInfo) {
		// A domain present on only one side takes null as the other side's version.
		Set<String> allSubdomains = new HashSet<>(currentDomainVersion.keySet());
		allSubdomains.addAll(targetDomainVersion.keySet());
		for (String domain : allSubdomains) {
			String currentVersion = currentDomainVersion.get(domain);
			String targetVersion = targetDomainVersion.get(domain);
			VersionRelations versionRelations = _versionRelations.get(domain);
			boolean successForDomain = false;
			// Walks forward one version at a time; success is reaching exactly the target, and a
			// null next version ends the walk. Example: current 3, target 5, chain 3 to 4 to 5
			// succeeds after two steps.
			while (true) {
				if (Objects.equal(targetVersion, currentVersion)) {
					successForDomain = true;
					break;
				}
				currentVersion = versionRelations.getNextVersion(currentVersion);
				if (currentVersion == null) {
					break;
				}
			}
			if (!successForDomain) {
				if(errorReportingInfo != null) {
					errorReportingInfo.setFromTo(currentVersion, targetVersion, domain);
				}
				// Stops at the first domain that can't reach its target; domains come from a
				// HashSet, so which failing domain is reported isn't fixed.
				return false;
			}
		}
		return true;
	}


	/**
	 * Given a filename, will do appropriate conversions before returning an
	 * input stream.
	 *
	 * @param filename File to convert
	 * @return InputStream correct for the current jar
	 */
	public InputStream getCurrentVersionInputStream(String filename,
			Map<String, String> targetVersion, boolean checkAurora, FileManager fileManager)
					throws FileConversionException, IOException {
		// The stream opened here is handed on; on the up-to-date path the caller receives it and
		// must close it, while the conversion path closes it after buffering.
		BufferedInputStream ins = new BufferedInputStream(new java.io.FileInputStream(filename));
		InputStream currVersionIns = getCurrentVersionInputStream(filename, ins, targetVersion, checkAurora, fileManager);
		return currVersionIns;
	}

	/**
	 * Given a stream, will do appropriate conversions before returning an
	 * input stream.
	 *
	 * @param ins Stream to convert
	 * @return InputStream correct for the current jar
	 */
	public InputStream getCurrentVersionInputStream(String fileDescription, BufferedInputStream ins,
			Map<String, String> targetVersion, boolean checkAurora, FileManager fileManager)
					throws FileConversionException {
		if (ins == null) {
			return null;
		}
		LOGGER.debug("Checking version of " + fileDescription);
		// The header is read between mark and reset, so ins is back at the start of the file
		// afterwards; null means the header could not be read.
		Map<String,String> currVersion = getFileVersion(ins);

		//if current version is correct, just return
		if (targetVersion.equals(currVersion) || currVersion == null) {
			LOGGER.debug("Version is up to date, loading normally");
			return ins;
		}

		ByteArrayOutputStream out = null;
		ByteArrayInputStream in = null;
		// Planning happens before buffering, so a FileConversionException for an unreachable
		// target reaches the caller before any conversion runs.
		List<VersioningInfo> versioningSequence = getVersioningSequence(fileDescription, currVersion, targetVersion);
		try {
			LOGGER.debug("Version is out of date, converting");
			// The whole file is held in memory; each step reads a copy of the previous step's
			// bytes and writes into the same buffer after reset.
			out = loadIntoMemory(ins);
			ins.close();

			_versioningSucceeded = true;
			int versioningCounter = 0;

			for (VersioningInfo version : versioningSequence) {
				// Progress spans 0 to 90 percent and is taken before each step: with 4 steps the
				// bar shows 0, 23, 45 and 68, labelled step 1 of 4 up to step 4 of 4.
				double percentDone = ((double)(versioningCounter++))/versioningSequence.size();
				int progressPercent = (int)Math.round(percentDone*90);
				if(_isBackEnd)
					ProgressBarKeeper.barKeeper().updateProgressBar(0, progressPercent, 
							"Versioning Model, step " + versioningCounter + " of " + versioningSequence.size(), true);
				in = new ByteArrayInputStream(out.toByteArray());
				// The bytes are copied into the input just above first, since reset discards the
				// data the step must read.
				out.reset();
				try {
					// tryConversion reports its own failures by clearing the flag; an exception
					// escaping it is only printed, and the flag check below decides whether to
					// stop.
					tryConversion(version, fileDescription, in, out, getConversionFilePackages());
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					in.close();
				}
				// A failed step returns null instead of partly converted data, and
				// isVersioningSucceeded then reads false.
				if (!_versioningSucceeded) {
					return null;
				}
			}

			in = new ByteArrayInputStream(out.toByteArray());

		} catch (Exception ex) {
			// Errors while buffering go to the central handler and are not rethrown; in keeps its
			// last value, or null if nothing was built yet.
			CentralExceptionHandler.forServer().handleException(ex);
		} finally {
            // Closing a ByteArrayOutputStream has no effect; dropping the reference and requesting
            // a collection lets the buffer, which starts at 11 MiB, be reclaimed.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ex1) {}
                out = null;
                System.gc();
            }
		}

		// The notice is wrapped so the dispatcher holds it until FileManager.COMPLETE_LOAD
		// arrives; _dispatcher must be set on a back end.
		if (_isBackEnd) { //send a message to display once the model finishes loading (only on back end)
			String simpleName = "File";
			if(_fileContext != null) {
				File file = new File(_fileContext);
				simpleName = file.getName();
			}	
			ProgressBarKeeper.barKeeper().updateProgressBar(0, 10, "Loading " + 
					simpleName, true);			
			AuroraMessage versionedMsg = new AuroraMessage("ShowMessage");
			versionedMsg.setField("message", "Your model has been updated from an older data format.\n" +
					"Please consider doing a Save As of your updated model, so that it will load faster next time.");	
			versionedMsg.setField("title", "Model Data Updated");

			DelayForMsgCondMessage delayMsg = new DelayForMsgCondMessage(_dispatcher, versionedMsg, FileManager.COMPLETE_LOAD);
			_dispatcher.acceptDelayedMsg(delayMsg);		
		}

		return in;
	}

	private ByteArrayOutputStream loadIntoMemory(InputStream ins) throws IOException {
        // Starting at 11 MiB avoids repeated growth for files up to that size; larger files still
        // fit because the buffer grows.
        ByteArrayOutputStream out = new ByteArrayOutputStream(CONVERSION_MEMORY_SIZE); 
        byte buf[] = new byte[1024]; 
        int len; 
        // read returns -1 only at end of stream, so a zero-length read keeps looping.
        while ((len = ins.read(buf)) >= 0) { 
            out.write(buf, 0, len); 
        } 
        ins.close(); 
        return out;
	}

	/**
	 * 11 times 2 to the 20th is 11,534,336 bytes.
	 */
	private static final int CONVERSION_MEMORY_SIZE = (int) (11 * Math.pow(2,20)); //11 MiB

	@SuppressWarnings("unused")
	private void writeToDisk(InputStream ins, String file) throws IOException {
		byte[] byteForm = FileTransmitter.extractFileContent(ins);
		FileReceiver.convertBytesToFile(byteForm, file);
	}

	/**
	 * Closeables.close swallows a close failure when the body already threw, so the first
	 * exception is the one the caller sees.
	 */
	public Map<String, String> getFileVersion(String filename) throws IOException {
		boolean threw = true;
		BufferedInputStream bins = null;
		try {
			bins = new BufferedInputStream(new java.io.FileInputStream(filename));
			Map<String, String> version = getFileVersion(bins);			
			threw = false;
			return version;
		} finally {
			Closeables.close(bins, threw);
		}
	}

	/**
	 * A probe: errors are not logged, and any readable header, even an unrecognised object that
	 * yields an empty map, counts as convertible.
	 */
	public boolean isConvertible(BufferedInputStream ins) {
		Map<String, String> fileVersion = getFileVersion(ins, false);
		if (fileVersion == null)
			return false;
		return true;
	}

	/**
	 * The stream must support mark and reset
	 */
	private Map<String, String> getFileVersion(BufferedInputStream ins) {
		return getFileVersion(ins, true);
	}

	private Map<String, String> getFileVersion(BufferedInputStream ins, boolean logException) {
		// The mark allows 1000 bytes to be read before reset may fail; a precondition is that the
		// stream supports mark and reset, which BufferedInputStream does.
		try {
			//mark the stream so it can be reset after reading the version
			ins.mark(1000);

			// Constructing the ObjectInputStream reads the serialization stream header, so the
			// stream must begin with one.
			ObjectInputStream ois = new ObjectInputStream(ins);
			if (_inputFilter != null)
				ois.setObjectInputFilter(_inputFilter);

			Map<String, String> version = getVersion(ois, logException);

			return version;
		} catch (Exception ex) {
			if (logException)
				LOGGER.error("Exception while checking stream verison", ex);
		} finally {
			try {
				// Resetting in finally returns the stream to its start on success and failure
				// alike; a reset failure is only logged and does not change the returned value.
				ins.reset();
			} catch (IOException ex) {
				if (logException)
					LOGGER.error("Exception while resetting input stream", ex);
			}
		}

		return null;
	}

	/**
	 * The header is the first serialized object: an Integer or String becomes a single core entry,
	 * e.g. Integer 12 gives {null=12}; a Map is used as is with unchecked entries; any other
	 * object gives an empty map.
	 */
	public Map<String, String> getVersion(ObjectInputStream inputStream, boolean logException) {
		try {
			Object version = inputStream.readObject();
			if (version instanceof Integer) {
				version = String.valueOf(version);
			}
			Map<String, String> currentVersionMap = new HashMap<>();
			if (version instanceof String) {
				currentVersionMap.put(DEFAULT_PACKAGE_KEY, (String) version);
			} else if (version instanceof Map) {
				@SuppressWarnings("unchecked")
				Map<String, String> stateMap = (Map<String, String>) version;
				currentVersionMap = stateMap;
			}
			return currentVersionMap;
		} catch (Exception e) {
			// Returns null when the first object can't be read, which callers treat as no version.
			if (logException)
				CentralExceptionHandler.forServer().handleException(e);
		}
		return null;
	}

	public void tryConversion(VersioningInfo version, String fileDescription,
			InputStream instream,
			OutputStream outstream,
			Map<String, String> conversionFilePackages)
					throws FileConversionException {
		// Reset per step so an earlier failure does not carry over; getFileConverter and convert
		// clear it when they fail.
		_versioningSucceeded = true;
		System.out.println("Converting " + fileDescription + ": " + getVersionDescription(version._startState) + " -> " + getVersionDescription(version._endState));
		try {
			// A missing converter clears the flag but still yields a pair, so the flag rather than
			// the pair is checked.
			Pair<FileConverter, NameMap> converterInfo = getFileConverter(version._fromToSummary, conversionFilePackages);
			if (!_versioningSucceeded) {
				//error was found
				return;
			}
			FileConverter converter = converterInfo.first;
			NameMap versioningNameMap = converterInfo.second;
			// Both streams wrap the merged name map for this step, which maps class names between
			// the two versions.
			ObjectInputStream inputStream = new VersioningInputStream(instream,versioningNameMap);
			if (_inputFilter != null)
				inputStream.setObjectInputFilter(_inputFilter);
			ObjectOutputStream outputStream = new VersioningOutputStream(outstream,versioningNameMap);

			convert(inputStream, outputStream, version._startState, version._endState, converter, versioningNameMap);

			// Closing the object output flushes its buffered data into outstream; closing the byte
			// buffer underneath has no effect, so it stays readable.
			outputStream.close();
			inputStream.close();

        } catch (Exception e) {
			// Any failure in the step is wrapped with the step's from/to summary, reported, and
			// leaves the flag false.
			AuroraException descriptiveException = new AuroraException("Could not perform versioning " + version._fromToSummary);
			descriptiveException.initCause(e);
			reportException(descriptiveException);
            _versioningSucceeded = false;
	    	return;
        }

		//ensure no classes were missing a conversion definition
		Set<String> missingNames = MetaNameMap.getMissingNamesAndReset();
		// Missing names are checked only after a successful conversion; in release mode they are
		// printed instead of reported as an exception.
		if(!missingNames.isEmpty()) {
			StringBuilder warning = new StringBuilder();
			warning.append("WARNING: some classes were missing a conversion for " + getVersionDescription(version._startState) + " -> " + getVersionDescription(version._endState) + "\n");
			warning.append("May be missing a class definition in FileConverter, and/or the package/class specified in the annotation is incorrect.\n");
			warning.append("If the class is not of concern for conversion, it should be added to MetaNameMap.NO_VERSIONING_NEEDED.\n");
			warning.append(Joiner.on("\n").join(missingNames));
			if(!AuroraLoaderCore.isReleaseMode())
				reportException(new AuroraException(warning.toString()));
			else
				System.out.println(warning.toString());
		}
	}


	/**
	 * Prints the trace and passes the exception to the central handler; it doesn't stop versioning
	 * by itself, callers clear the flag.
	 */
	protected void reportException(Exception exception) {
		exception.printStackTrace();
		CentralExceptionHandler.forServer().handleException(exception);		
	}

	/**
	 * A single-domain state prints as its bare version, e.g. {null=4} gives 4; otherwise the map's
	 * text is used with null shown as core, e.g. {core=4, ui=2}.
	 */
	public String getVersionDescription(Map<String, String> version) {
		if (version.size() == 1) {
			return version.values().iterator().next();
		}
		String stdString = version.toString();
		stdString = stdString.replace("null", "core");
		return stdString;
	}

	/**
	 * Plans in two phases: each domain's full chain from current to target, then a walk that
	 * changes one domain per step until no chain can advance.
	 */
	protected List<VersioningInfo> getVersioningSequence(String fileDescription, Map<String, String> currVersion, Map<String, String> targetVersion)
			throws FileConversionException {
        //build the chain of versions each domain must pass through to reach its target
        Map<String, List<String>> versionSequence = new HashMap<>();
        Set<String> allDomains = new HashSet<>(currVersion.keySet());
        allDomains.addAll(targetVersion.keySet());
        for (String domain : allDomains) {
            // Each chain starts with the current version and ends with the target, e.g. core 3 to
            // 5 gives [3, 4, 5]; an up-to-date domain gets a one-item chain.
            List<String> domainSequence = new LinkedList<>();
            String currVersionForDomain = currVersion.get(domain);
            String targetVersionForDomain = targetVersion.get(domain);
            VersionRelations relations = _versionRelations.get(domain);
            while (true) {
            	if (Objects.equal(currVersionForDomain, targetVersionForDomain)) {
            		// this relation has been found, there is no need to keep looking
            		domainSequence.add(targetVersionForDomain);
            		break;
            	}
            	domainSequence.add(currVersionForDomain);
            	currVersionForDomain = relations.getNextVersion(currVersionForDomain);
            	if (currVersionForDomain == null) {
            		// A chain that runs out before reaching the target throws, so no partial plan
            		// is returned from this point.
            		throw new FileConversionException(fileDescription, currVersionForDomain, targetVersionForDomain);
            	}
            }
            versionSequence.put(domain, domainSequence);
        }

        List<VersioningInfo> versioningSequence = new LinkedList<>();

        Map<String, String> currState = new HashMap<String, String>();
        for (String domain : allDomains) {
            // Removing the first entry leaves each list holding only versions still to reach; an
            // up-to-date domain's list ends empty.
            currState.put(domain, versionSequence.get(domain).remove(0));
        }
        do {
            //advance one domain whose dependencies are met; otherwise advance the core,
            //and stop once neither is possible
            Map<String, String> nextState = new HashMap<>(currState);
            // Other domains go first; only when none can move is the core advanced one version.
            // Example: core 3 to 4 and ui 1 to 2 where ui 2 needs core 4: step one is core 3 to 4,
            // step two ui 1 to 2, then nothing is left and the loop ends.
            boolean hasConsistentWithCurr = tryGetConsistentUpdate(versionSequence, currState,nextState);
            boolean addConversion = hasConsistentWithCurr;
            if (!hasConsistentWithCurr) {
                List<String> coreVersions = versionSequence.get(DEFAULT_PACKAGE_KEY);
                // With the core chain used up and nothing else able to move, planning ends; any
                // domain still holding versions is named to the user and the returned plan stops
                // short of its target.
                if (coreVersions == null || coreVersions.size() == 0) {
                    String unsupportedVersionStr = getUnsupportedVersionInfo(versionSequence);
                    if (unsupportedVersionStr != null) {
                    	sendUserMessage("Versioning Failure", unsupportedVersionStr);
                    }
                    break;
                }
                nextState.put(DEFAULT_PACKAGE_KEY, coreVersions.remove(0));
                addConversion = true;
            }
            if (addConversion) {
                //next state is valid, so add to the conversion sequence
                VersioningInfo convStep = new VersioningInfo(currState,nextState);
                versioningSequence.add(convStep);
                currState = nextState;
            }
        } while (true);
		return versioningSequence;
	}
	
	/**
	 * Sends the text to the dispatcher as a ShowMessage with the given title.
	 */
	protected void sendUserMessage(String title, String text) {
		AuroraMessage msg = new AuroraMessage("ShowMessage");
		msg.setField("title", title);
        msg.setField("message", text);
        _dispatcher.acceptMsg(msg);
	}


	/**
	 * Lists each domain with versions left, naming its next version and the dependency map it
	 * needs; returns null when every list is empty so no message is sent.
	 */
	protected String getUnsupportedVersionInfo(Map<String, List<String>> versionSequence) {
		List<String> unsupported = new ArrayList<>();
		for (String domain : versionSequence.keySet()) {
			List<String> domainVersionSequence = versionSequence.get(domain);
			if (domainVersionSequence == null || domainVersionSequence.isEmpty()) {
				continue;
			}
			String nextVsForDomain = domainVersionSequence.get(0);
			VersionRelations relations = _versionRelations.get(domain);
			Map<String,String> dependencies = relations.getDependencies(nextVsForDomain);
		
			String unsupportedExpln = (domain == null ? "core" : domain) + 
					" was missing the following dependencies for converting to " + nextVsForDomain + ": " + dependencies;
			unsupported.add(unsupportedExpln);
		}
		
		if (unsupported.isEmpty()) {
			return null;
		}
		
		StringBuilder str = new StringBuilder();
		str.append("Could not complete versioning.\n");
		str.append("Some components could not be versioned because of missing versioning dependencies:\n");
		unsupported.stream().forEach(s -> str.append(s + "\n"));
		return str.toString();
	}

    /**
     * Holds one planned step as copies of its start and end states plus a per-domain pair of from
     * and to versions.
     */
    public class VersioningInfo {
        Map<String, Pair<String,String>> _fromToSummary;
        Map<String, String> _startState;
        Map<String, String> _endState;

        public VersioningInfo(Map<String, String> startState, Map<String, String> endState) {
            _startState = new HashMap<>(startState);
            _endState = new HashMap<>(endState);
            _fromToSummary = new HashMap<>();
            // The planner gives both states the same keys, so each domain gets a pair; an
            // unchanged domain's pair holds the same version twice.
            for (String domain : _startState.keySet()) {
                _fromToSummary.put(domain, new Pair<>(_startState.get(domain), _endState.get(domain)));
            }
        }

        public Map<String, Pair<String,String>> getFromToSummary() {
            return _fromToSummary;
        }

        public Map<String, String> getStartState() {
            return _startState;
        }

        public Map<String, String> getEndState() {
            return _endState;
        }

        @Override
        public String toString() {
            return _fromToSummary.toString();
        }


    }

    /**
     * Tries to advance one domain to the next version in its sequence whose dependencies
     * are satisfied by nextState. Returns true if a domain was advanced.
     **/
    private boolean tryGetConsistentUpdate(Map<String, List<String>> versionSequence,
            Map<String, String> currState, Map<String, String> nextState) {
        boolean hasConsistentWithCurr = false;

        //try to get a consistent version update
        List<String> domains = new ArrayList<String>(currState.keySet());
        // Walks the key list from the last entry downward and advances at most one domain: the
        // first whose next version's dependencies all equal the versions in nextState, e.g.
        // dependencies {null=4} pass only once the core is at 4.
        for (int ii = domains.size() - 1; ii > 0; ii--) {
            String domain = domains.get(ii);
            List<String> domainVersions = versionSequence.get(domain);
            if (domainVersions.isEmpty()) {
                //don't need to update this portion of data model
                continue;
            }
            List<String> sequenceForDomain = versionSequence.get(domain);
            if (sequenceForDomain == null || sequenceForDomain.isEmpty()) {
            	continue;
            }
            VersionRelations relations = _versionRelations.get(domain);
            String nextVsForDomain = sequenceForDomain.get(0);
            Map<String,String> dependencies = relations.getDependencies(nextVsForDomain);
            if (versionsMatch(nextState, dependencies)) {
                nextState.put(domain, nextVsForDomain);
                sequenceForDomain.remove(0);
                hasConsistentWithCurr = true;
                break;
            }
        }
        if (hasConsistentWithCurr) {
            // Every registered relations object then receives the chains and both states for this
            // transition.
            finalizeStateTransition(versionSequence, currState, nextState);
        }
        return hasConsistentWithCurr;
    }

    /**
     * Called only after a non-core domain advanced; a core-only advance in getVersioningSequence
     * doesn't reach it.
     */
    protected void finalizeStateTransition(Map<String, List<String>> versionSequence,
    		Map<String,String> currState, Map<String,String> nextState) {
    	for (String domain : _versionRelations.keySet()) {
    		VersionRelations relation = _versionRelations.get(domain);
    		relation.finalizeStateTransition(versionSequence, currState, nextState);
    	}
    }

    /**
     * Only keys in the dependency map are checked, so an empty map always matches, and a domain
     * absent from currVersion matches only a null dependency.
     */
    private boolean versionsMatch(Map<String, String> currVersion, Map<String, String> targetVersion) {
        for (String domain : targetVersion.keySet()) {
            if (!Objects.equal(currVersion.get(domain), targetVersion.get(domain))) {
                return false;
            }
        }
        return true;
    }

    private NameMap getVersionNameMap(String currVersion, String nextVersion,
            List<String> conversionFilePackages, FileConverter converter) {
        // Names the class from both versions, e.g. 3 and 4 give Version_v3_v4_NameMap, looked up
        // in each package in turn.
        String className = String.format("Version_v%s_v%s_NameMap",currVersion,nextVersion);
        NameMap versionNameMap = null;
		try {
			versionNameMap = (NameMap) loadClass(className, conversionFilePackages);
			if (versionNameMap != null) {
				versionNameMap.initNameMap(converter.getClass());
			}
		} catch (IllegalAccessException | InstantiationException e1) {
            LOGGER.error("Problem loading NameMap", e1);
			return null;
		}
        // Without an explicit class, a plain NameMap built from the converter's class is used;
        // either way the converter then adds its own mappings.
        if (versionNameMap == null) {
            LOGGER.debug("Could not find explicit VersionMap {}. Attempting to create one based on the FileConverter", className);
            versionNameMap = tryToCreateVersionMapFromFileConverter(converter);
        }
        if (versionNameMap == null) {
            LOGGER.error("Could not find VersionMap or create one");
        } else {
            converter.augmentNameMappings(versionNameMap);
        }
        return versionNameMap;
    }

	protected Object loadClass(String className, List<String> packages) throws IllegalAccessException, InstantiationException{
		Object ret = null;
		// Packages are tried in order and the first class found wins; a missing class moves on, a
		// class that can't be instantiated throws to the caller, and null comes back when no
		// package has it.
		Pack: for (String pack : packages) {
			String fullPath = String.format("%s.%s", pack, className);
			try {
				if (FileConverter.DEBUG_CONVERSION) {
					System.out.println("Trying to load " + fullPath);
				}
				// Class.newInstance needs an accessible no-argument constructor.
				ret = Class.forName(fullPath).newInstance();
				if (FileConverter.DEBUG_CONVERSION) {
					System.out.println("Successfully loaded " + fullPath);
				}
			} catch (ClassNotFoundException e) {
				// try next pack
				continue Pack;
			}
			break Pack;
		}
		return ret;
	}

	private NameMap tryToCreateVersionMapFromFileConverter(FileConverter converter) {
		if (converter != null) {
			NameMap map = new NameMap();
			map.initNameMap(converter.getClass());
			return map;
		}
		return null;
	}

	/**
	 * Skips the old version header, writes the next version (and the confirmation
	 * number, if used) and then lets the converter convert the remaining data.
	 */
	private void convert(ObjectInputStream inputStream, ObjectOutputStream outputStream,
			Map<String, String> currVersion, Map<String,String> nextVersion,
			FileConverter converter, NameMap versioningNameMap) {
        try {
            if (currVersion != null) {
            	// The stream sits at the old header object, which is read and dropped; the new
            	// state map is then written, so every converted stream carries a Map header even
            	// when the source had an Integer or String.
            	inputStream.readObject(); 
            }
            outputStream.writeObject(nextVersion);
			
            // The long must follow the header directly; with the flag off, the converter starts
            // right after the header.
            if(_useConfirmationNumber) {//copy confirmation number
            	outputStream.writeLong(inputStream.readLong());
            }
            // The converter handles everything after the header; IO and missing-class failures
            // clear the flag here, while other exceptions reach tryConversion's catch.
            converter.convert(inputStream, outputStream, versioningNameMap);           
        } catch (IOException ioe) {
            LOGGER.error("Unexpected exception", ioe);
            _versioningSucceeded = false;
        } catch (ClassNotFoundException cnfe) {
            LOGGER.error("Could not find class", cnfe);
            _versioningSucceeded = false;
        }
	}

	/**
	 * Each domain in the step adds one converter named from its versions, e.g. core 3 to 4 gives
	 * FileConverter_v3_v4 in that domain's package; a domain whose pair is all null is skipped and
	 * a null from-version is spelled null.
	 */
	private Pair<FileConverter,NameMap> getFileConverter(
			Map<String, Pair<String, String>> versionUpdate, Map<String, String> conversionFilePackages) {
        Set<FileConverter> converters = new HashSet<>();
        Set<NameMap> nameMaps = new HashSet<>();
        for (String domain : versionUpdate.keySet()) {
            Pair<String, String> update = versionUpdate.get(domain);
            if (update.getFirst() == null && update.getSecond() == null) {
                continue;
            }
            String currVersion = update.first;
            if (currVersion == null) {
            	currVersion = "null";
            }
            String nextVersion = update.second;
    		String className = String.format("FileConverter_v%s_v%s",currVersion, nextVersion);
            // Each domain searches only its own package, so the package map needs an entry for
            // every domain in the plan.
            List<String> packages = Arrays.asList(conversionFilePackages.get(domain));
            FileConverter converter = null;
			try {
				converter = (FileConverter) loadClass(className, packages);
				converters.add(converter);
				NameMap nameMap = getVersionNameMap(currVersion, nextVersion, packages, converter);
				nameMaps.add(nameMap);
			} catch (IllegalAccessException | InstantiationException e1) {
				LOGGER.error("Problem loading FileConverter", e1);
			}
			// A missing converter is shown to the user and clears the flag, but the loop continues
			// so every missing class for the step is reported.
			if (converter == null) {
				LOGGER.error("Problem loading FileConverter: " + className +
						" not found (if this is an old converter, may need to be manually restored; see 'old' package)");
				reportVersioningProblem("Could not perform conversion step " + currVersion + " -> " + nextVersion
						+ " for " + domain + "; " + className + " not found.\n" + 
						"If this is an old file, it may need to be manually converted by Aurora support.");
	            _versioningSucceeded = false;
			}
        }   
        // The sets are merged into one converter and one name map, so a step that changes several
        // domains runs as a single pass over the stream.
        MetaFileConverter metaConverter = new MetaFileConverter(converters);
        MetaNameMap metaNameMap = new MetaNameMap(nameMaps);
		return new Pair<FileConverter, NameMap>(metaConverter, metaNameMap);
	}

	protected void reportVersioningProblem(String problem) {
		AuroraMessage msg = new AuroraMessage("ShowMessage");
        msg.setField("message", problem);
        msg.setField("title", "Versioning Failure");
        // Without a dispatcher the message is dropped.
        if (_dispatcher != null) {
        	_dispatcher.acceptMsg(msg);
        }
	}

}

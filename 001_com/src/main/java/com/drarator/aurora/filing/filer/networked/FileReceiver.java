/*
 * Turns incoming file messages into files on disk plus a follow-up message. A whole-file message
 * is checksummed, a receipt reply is dispatched, and unless a resend is requested the bytes are
 * written and verified by reading them back. With intermediate save on, the bytes go first to a
 * time-stamped copy in a per-domain transfer directory and are then moved to the real path.
 * Chunked messages instead create an assembler that collects chunk messages, rebuilds the bytes
 * into the original message and runs it back through the same conversion. The shared
 * _messageManipulator holds the current filename, so each setFilename call must come before the
 * getFilePath or getRefPath reads that depend on it.
 */
package com.drarator.aurora.filing.filer.networked;

import com.drarator.aurora.filing.filer.FileManager;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.Dispatcher;
import com.drarator.aurora.messaging.Subscriber;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.util.ConfigObject;
import com.drarator.aurora.util.Duration;
import com.drarator.aurora.util.Pair;
import com.drarator.aurora.util.PurgeOldFilesTimerTask;
import com.drarator.aurora.util.ShaiCalendar;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileReceiver extends NetworkingFileMessageConverter
{
	private static final Logger LOGGER = LoggerFactory.getLogger(FileReceiver.class);

	/**
	 * When true, bytes are written to a temporary copy before being moved to the real path.
	 */
	private boolean _intermediateSave;
	/**
	 * Passed to FileManager.transferFileToRealLocation; when false, the outgoing message also
	 * reports both the final and the substitute path.
	 */
	private boolean _deleteIntermediateOnTransfer;

	public FileReceiver(Dispatcher dispatcher, FileMessageManipulator messageManipulator)
	{
		this(dispatcher, messageManipulator, false, false);
	}

	public FileReceiver(Dispatcher dispatcher, FileMessageManipulator messageManipulator, boolean intermediateSave, boolean deleteIntermediateOnTransfer)
	{
		super(dispatcher, messageManipulator);
		_intermediateSave = intermediateSave;
		_deleteIntermediateOnTransfer = deleteIntermediateOnTransfer;
	}

	/**
	 * Creates the application data directory plus domain plus "transfer" path if absent and purges
	 * it on every call, so each intermediate filename lookup also runs a purge.
	 */
	public static String getSafeUserDataDirectory()
	{
		String dataDir = FileManager.getAuroraApplicationDataDirectory();
		dataDir += File.separator + ConfigObject.DOMAIN;
		dataDir += File.separator + "transfer";

		File f = new File(dataDir);
		f.mkdirs();

		cleanupDataDirectory(f);
		return dataDir;
	}

	private static void cleanupDataDirectory(File directory)
	{
		// The task is run directly on the calling thread, not scheduled, with a one-day duration.
		PurgeOldFilesTimerTask purgeTask = new PurgeOldFilesTimerTask(directory, true, false, Duration.days(1.0));
		System.out.println("Running purge task\n");
		purgeTask.run();
	}

	@Override
	protected AuroraMessage convertFileMessage(AuroraMessage inMessage)
	{
		// Chunked messages return null here; the assembler later re-enters this method with "send
		// as chunks" set to false and the reassembled bytes in "file".
		boolean isChunked = inMessage.getBooleanField("send as chunks", false);
		if(isChunked)
		{
			prepareToReceiveChunkedFile(inMessage);
			return null;
		}
		byte[] byteFile = (byte[])inMessage.getField("file");
		// These casts unbox, so a missing checksum or retry count field throws
		// NullPointerException.
		long expectedChecksum = (Long)inMessage.getField("checksum");
		int retryCount = (Integer)inMessage.getField("retry count");
		String filename = (String)inMessage.getField(FILENAME_PARAM);

		// A null payload gets checksum 0, so it passes only if the sender's expected checksum is
		// also 0.
		long checksum = byteFile == null ? 0L : checksum(byteFile);

		// On a mismatch with retries left, a failure reply is sent and nothing is written.
		boolean shouldContinue = sendReceiptReply(filename, expectedChecksum, checksum, retryCount);
		if(!shouldContinue)
		{
			return null;
		}

		if(!GuiFacade.getIsClientServer())
		{
			// on the server, a client's file is kept by its own name in the folder (tmp/) that the client's transmitter names for it
			filename = _messageManipulator.deriveServerFilePath(new File(filename).getName());
		}

		// Must run before getFilePath below; with intermediate save the real path is captured,
		// then the manipulator is pointed at the temporary name, used as both path and reference.
		_messageManipulator.setFilename(filename, (String)inMessage.getField(FileManager.REFERENCE_NAME));

		String intermediateTarget = null;
		String realTarget = null;
		if(_intermediateSave)
		{
			realTarget = _messageManipulator.getFilePath();
			intermediateTarget = getIntermediateTransferFilename(realTarget);
			_messageManipulator.setFilename(intermediateTarget, intermediateTarget);
		}

		LOGGER.info("receiving byte form of {}", _messageManipulator.getRefPath());
		LOGGER.info("saving file to {}", _messageManipulator.getFilePath());

		String filePath = _messageManipulator.getFilePath();

		boolean shouldReceive = shouldReceiveFile(inMessage, filePath);
		// shouldReceiveFile is a hook; when it returns false the write is skipped and logged as an
		// error, but the outgoing message is still built.
		boolean success = shouldReceive ? convertBytesToFile(byteFile, filePath) : false;
		if(!success)
		{
			LOGGER.error("problems reading bytes for {}", filename);
		}

		if(_intermediateSave)
		{
			// Restores the real name so the params below report the final path and reference; the
			// transfer runs even if the write failed.
			_messageManipulator.setFilename(filename, (String)inMessage.getField(FileManager.REFERENCE_NAME));
			transferFileToRealLocation(intermediateTarget, realTarget);
		}

		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put(FILENAME_PARAM, _messageManipulator.getFilePath());
		params.put("converted", true);
		params.put(FileManager.REFERENCE_NAME, _messageManipulator.getRefPath());
		params.put("translated", true);

		if(_intermediateSave && !_deleteIntermediateOnTransfer)
		{
			params.put(FileManager.FINAL_FILENAME, realTarget);
			params.put(FileManager.SUBSTITUTE_FILENAME, intermediateTarget);
		}
		String replyTo = (String)inMessage.getField("replyTo");
		if(replyTo != null)
		{
			// The session id is everything after the first underscore, so "client_42" gives "42";
			// with no underscore indexOf is -1 and the whole string is used.
			int index = replyTo.indexOf("_");
			String sessionId = replyTo.substring(index + 1);
			params.put("sessionId", sessionId);
		}
		// Called after the own params are set so forwarded params never overwrite them.
		addMsgParams(params, inMessage);
		
		return new AuroraMessage(getOutMessage(inMessage), params);
	}

	protected void prepareToReceiveChunkedFile(AuroraMessage inMessage)
	{
		String filename = (String)inMessage.getField(FILENAME_PARAM);
		String tempLocation = getIntermediateTransferFilename(filename);
		// The assembler registers itself with the dispatcher in its constructor, which keeps it
		// reachable without a field here.
		new ChunkedFileAssembler(inMessage, tempLocation);
	}

	protected boolean shouldReceiveFile(AuroraMessage inMessage, String filename)
	{
		return true;
	}

	protected String getIntermediateTransferFilename(String filename)
	{
		String tempDir = getSafeUserDataDirectory();

		String baseName = new File(filename).getName();
		ShaiCalendar now = new ShaiCalendar(true, false);
		String timeAppendage = now.format("yyyy_MM_dd__HH_mm_ss");

		// The timestamp is appended straight after the base name, so two receives of the same file
		// within one second map to the same temporary name.
		String finName = tempDir + File.separator + baseName + timeAppendage;

		System.out.println("Saving to " + finName + " before final transfer to " + filename);
		return finName;
	}

	protected boolean transferFileToRealLocation(String tempLocation, String realLocation)
	{
		return FileManager.transferFileToRealLocation(tempLocation, realLocation, _deleteIntermediateOnTransfer);
	}

	private boolean sendReceiptReply(String filename, long expectedChecksum, long checksum, int retryCount)
	{
		if(expectedChecksum != checksum)
		{
			// A mismatch with no retries left is still acknowledged as success so processing goes
			// on.
			if(retryCount > 0)
			{
				LOGGER.warn("Checksum mismatch, requesting resend");
				_dispatcher.acceptMsg(createReplyMessage(filename, false, retryCount));
				return false;
			}
			else
			{
				LOGGER.error("Checksum mismatch, already reached maximum retries. Will go forward with the load, but it will likely fail");
			}
		}
		_dispatcher.acceptMsg(createReplyMessage(filename, true, retryCount));
		return true;
	}

	private static AuroraMessage createReplyMessage(String filename, boolean success, int retryCount)
	{
		AuroraMessage msg = new AuroraMessage("FileTransmitReply");
		msg.setField(FILENAME_PARAM, filename);
		msg.setField("success", success);
		msg.setField("retry count", retryCount);
		return msg;
	}

	protected String getOutMessage(AuroraMessage inMsg)
	{
		if(inMsg.isField("forward message name"))
		{
			return (String)inMsg.getField("forward message name");
		}
		return _outMsg;
	}

	protected void addMsgParams(HashMap<String, Object> params, AuroraMessage inMsg)
	{
		if(!inMsg.isField("forward message params"))
		{
			return;
		}
		@SuppressWarnings("unchecked")
		HashMap<String, Object> oldParams = (HashMap<String, Object>)inMsg.getField("forward message params");
		// Keys already present in params win over forwarded ones.
		for(String param : oldParams.keySet())
		{
			if(!params.containsKey(param))
			{
				params.put(param, oldParams.get(param));
			}
		}
	}

	/**
	 * Replaces the extension with FileManager.EXT, keeps only the file name, and places it under
	 * "tmp/".
	 */
	protected String deriveFileName(String filename)
	{
		filename = FileManager.setExtension(filename, FileManager.EXT);
		filename = FileManager.getFileFromPath(filename);
		filename = "tmp/" + filename;

		return filename;
	}

	protected static void createDirectoryAsNecessary(String filename)
	{
		if(filename == null)
		{
			return;
		}
		File file = new File(filename);
		File parentDir = file.getParentFile();
		// A name with no parent directory is written relative to the working directory, which
		// needs no creation.
		if(parentDir == null)
		{
			return;
		}
		if(!parentDir.exists())
		{
			System.out.println("Creating directory " + parentDir);
			parentDir.mkdirs();
		}
	}

	public static boolean convertBytesToFile(byte[] byteFile, String filename)
	{
		createDirectoryAsNecessary(filename);

		LOGGER.info("file = {}", byteFile == null ? "null" : byteFile.length);

		if(byteFile == null)
		{
			return false;
		}

		try
		{
			// Up to five write-and-verify passes; the first pass whose read-back matches returns
			// true, and exhausting all five falls through to return false.
			final int MAX_ATTEMPTS = 5;
			int retryCount = MAX_ATTEMPTS;
			// Write and read back until the file on disk matches the received bytes
			while(retryCount > 0)
			{
				writeBytesToFile(filename, byteFile);
				// Any exception while writing or reading back ends all remaining attempts at once.
				byte[] bytesAsWritten = FileTransmitter.convertFileToBytes(filename);
				if(Arrays.equals(byteFile, bytesAsWritten))
				{
					return true;
				}
				retryCount--;
				if(retryCount > 0)
				{
					LOGGER.error("File was corrupted while writing to disk! Retrying {} times", retryCount);
				}
				else
				{
					LOGGER.error("File was corrupted while writing to disk. Writing failed {} times. Will go forward, but loading will almost certainly fail", MAX_ATTEMPTS);
				}
			}
		}
		catch(Exception e)
		{
			LOGGER.error("Error while creating file from byte stream", e);
		}
		return false;
	}

	public static void writeBytesToFile(String fileName, byte[] byteFile) throws Exception
	{
		Path targetPath = Paths.get(new File(fileName).getAbsolutePath());
		Files.write(targetPath, byteFile);
	}

	/**
	 * Inner class so it can use the outer dispatcher and re-run the outer conversion once all
	 * chunks have arrived.
	 */
	protected class ChunkedFileAssembler extends ChunkedFileReceiver implements Subscriber
	{
		AuroraMessage _fileMsg;
		boolean _chunkFailure;

		public ChunkedFileAssembler(AuroraMessage fileMsg, String tempLocation)
		{
			super(tempLocation);
			_chunkFailure = false;

			_fileMsg = fileMsg;

			_dispatcher.subscribe(this, "DispatchFileChunkMsg");
			_dispatcher.subscribe(this, "FileChunkDispatchCompleteMsg");
		}

		@Override
		public boolean receiveMsg(AuroraMessage msg)
		{
			String msgName = msg.getMsgName();
			if("DispatchFileChunkMsg".equals(msgName))
			{
				@SuppressWarnings("unchecked")
				Pair<Boolean, String> result = this.processChunkMessage(msg);
				if(!result.first)
				{
					// A failed chunk only sets the flag; reassembly and conversion still run when
					// the completion message arrives.
					_chunkFailure = true;
				}
				else
				{
					System.out.println(result.second);
				}
			}
			else if("FileChunkDispatchCompleteMsg".equals(msgName))
			{
				// Reassembles first so _fileMsg looks like a whole-file message, unsubscribes so
				// later chunk messages are ignored, then converts.
				reassembleChunkedFile();

				_dispatcher.unsubscribe(this, "DispatchFileChunkMsg");
				_dispatcher.unsubscribe(this, "FileChunkDispatchCompleteMsg");

				triggerStandardFileReceivedMessage();
			}
			// Both message kinds return false from this handler.
			return false;
		}

		protected void reassembleChunkedFile()
		{
			StringBuilder errorStr = new StringBuilder();
			byte[] bytes = this.getFileBytes(errorStr);
			String error = errorStr.toString();
			if(error.length() > 0)
			{
				System.out.println(error);
			}
			_fileMsg.setField("send as chunks", false);
			_fileMsg.setField("file", bytes);
		}

		protected void triggerStandardFileReceivedMessage()
		{
			// The conversion returns null when a resend was requested, in which case nothing
			// replaces the message; either way the original is then marked invalid.
			AuroraMessage convertedMessage = FileReceiver.this.convertFileMessage(_fileMsg);

			if(convertedMessage != null)
			{
				FileReceiver.this.sendReplacement(FileReceiver.this._dispatcher, convertedMessage);
			}
			_fileMsg.setField("valid network message", false);
		}
	}
}

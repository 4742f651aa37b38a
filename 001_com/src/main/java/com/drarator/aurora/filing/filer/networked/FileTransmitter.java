/*
 * Turns an incoming file message into an outgoing message that carries the file's bytes, a
 * checksum and a retry count. convertFileMessage reads the named file and computes its checksum.
 * It then either puts the bytes in the message or, when the file reaches the chunk limit, attaches
 * a ChunkedFileTransmitter under CHUNK_HELPER. The PublishSubscriber sendReplacement removes that
 * helper before the message goes out and has it send the chunks afterwards. The Dispatcher
 * overload sends on a new thread, waits for a reply, and resends with a lower retry count when the
 * reply reports failure for the same file.
 */
package com.drarator.aurora.filing.filer.networked;

import com.google.common.base.Objects;
import com.google.common.io.ByteStreams;
import com.google.common.io.Closer;
import com.drarator.aurora.filing.filer.FileManager;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.Dispatcher;
import com.drarator.aurora.messaging.MessageQueryHelper;
import com.drarator.aurora.messaging.PublishSubscriber;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileTransmitter extends NetworkingFileMessageConverter
{
	public static final String CHUNK_HELPER = "chunk helper";

	private static final Logger LOGGER = LoggerFactory.getLogger(FileTransmitter.class);

	protected boolean _includeForwardedMsg;
	/**
	 * Only a positive value turns chunking on; -1 or any other non-positive value keeps every file
	 * inside the message.
	 */
	protected int _maxBytes = -1;

	public static final String MAX_BYTES_CONFIG = "MaxBytesPerChunk";

	public FileTransmitter(Dispatcher dispatcher, FileMessageManipulator messageManipulator)
	{
		this(dispatcher, messageManipulator, null);
	}

	public FileTransmitter(Dispatcher dispatcher, FileMessageManipulator messageManipulator, Integer maxBytesPerChunk)
	{
		super(dispatcher, messageManipulator);
		_includeForwardedMsg = false;
		// A null limit becomes -1, which means no chunking.
		_maxBytes = maxBytesPerChunk == null ? -1 : maxBytesPerChunk;
	}

	/**
	 * Returns this so it can be chained after construction. From then on, each outgoing message
	 * also carries the original message's name and a copy of its data.
	 */
	public FileTransmitter includeForwardedMsg()
	{
		_includeForwardedMsg = true;
		return this;
	}

	@Override
	protected AuroraMessage convertFileMessage(AuroraMessage inMessage)
	{
		if(inMessage.getField("transmitted") != null || inMessage.getField("forwarded") != null)
		{
			return null;
		}

		LOGGER.info("transmitting message {}", inMessage.getMsgName());

		String filename = (String)inMessage.getField(FILENAME_PARAM);
		// The manipulator gets the names here, before getFilePath and getRefPath are read below.
		_messageManipulator.setFilename(filename, (String)inMessage.getField(FileManager.REFERENCE_NAME));
		byte[] byteFile = convertFileToBytes(filename);
		long checksum = 0;
		// A missing file is only logged, and the message still goes out with a null file and
		// checksum 0.
		if(byteFile == null)
		{
			LOGGER.error("File {} not found", filename);
		}
		else
		{
			checksum = checksum(byteFile);
		}

		HashMap<String, Object> params = new HashMap<String, Object>();
		// The comparison is inclusive: with a limit of 1000, a 1000-byte file is sent in chunks
		// and a 999-byte file is embedded.
		if(_maxBytes > 0 && byteFile != null && byteFile.length >= _maxBytes)
		{
			params.put("send as chunks", true);
			params.put(CHUNK_HELPER, new ChunkedFileTransmitter((Dispatcher)_dispatcher, _maxBytes, byteFile, checksum));
		}
		else
		{
			params.put("file", byteFile);
		}
		params.put("checksum", checksum);
		params.put("retry count", 5);

		String filePath = _messageManipulator.getFilePath();
		params.put(FILENAME_PARAM, filePath);
		params.put("transmitted", true);

		LOGGER.info("Sending {} to {}", filename, filePath);

		if(_includeForwardedMsg)
		{
			params.put("forward message name", inMessage.getMsgName());
			params.put("forward message params", inMessage.cloneData());
		}

		inMessage.setField("transmitted", true);
		params.put(FileManager.REFERENCE_NAME, _messageManipulator.getRefPath());
		return new AuroraMessage(_outMsg, params);
	}

	@Override
	protected void sendReplacement(PublishSubscriber dispatcher, AuroraMessage replacement)
	{
		// The helper is taken out of the message before it is sent, and its chunks go out only
		// after the main message.
		ChunkedFileTransmitter chunkHelper = (ChunkedFileTransmitter)replacement.getField(CHUNK_HELPER);
		if(chunkHelper != null)
		{
			replacement.removeField(CHUNK_HELPER);
		}
		super.sendReplacement(dispatcher, replacement);
		if(chunkHelper != null)
		{
			chunkHelper.transmitFile();
		}
	}

	public static byte[] convertFileToBytes(String filename)
	{
		return convertFileToBytes(new File(filename));
	}

	public static byte[] convertFileToBytes(File file)
	{
		// Returns null for a missing file, and also when reading fails, because content stays
		// null.
		if(!file.exists())
		{
			return null;
		}
		Closer closer = Closer.create();
		byte[] content = null;
		try
		{
			FileInputStream input = closer.register(new FileInputStream(file));
			content = extractFileContent(input);
		}
		catch(FileNotFoundException e)
		{
			LOGGER.error("Unexpected exception", e);
		}
		catch(IOException e)
		{
			LOGGER.error("Unexpected exception", e);
		}
		finally
		{
			try
			{
				closer.close();
			}
			catch(IOException e)
			{
				LOGGER.warn("Closing input stream", e);
			}
		}

		return content;
	}

	public static byte[] extractFileContent(InputStream input) throws IOException
	{
		return ByteStreams.toByteArray(input);
	}

	protected void sendReplacement(final Dispatcher dispatcher, final AuroraMessage replacement)
	{
		// Wait for the receiver's reply on a separate thread and resend on checksum failure
		Runnable sender = new Runnable()
		{
			@Override
			public void run()
			{
				MessageQueryHelper helper = new MessageQueryHelper(dispatcher, "FileTransmitReply");
				helper.setTimeout(0L);
				AuroraMessage reply = helper.sendMessage(replacement);
				if(reply == null)
				{
					LOGGER.error("Did not receive a reply from transmit");
					return;
				}
				boolean success = (Boolean)reply.getField("success");
				String filename = (String)reply.getField(FILENAME_PARAM);
				int retryCount = (Integer)reply.getField("retry count");
				// A reply with retry count 5 causes a resend with 4, and so on until it reaches 0.
				// Replies about a different file name are ignored.
				if(!success && retryCount > 0 && Objects.equal(filename, replacement.getField(FILENAME_PARAM)))
				{
					AuroraMessage retryMsg = new AuroraMessage(replacement);
					retryMsg.removeField("translated");
					LOGGER.info("Transmission failure, retrying {} times", retryCount);
					retryMsg.setField("retry count", retryCount - 1);
					// The argument is a Dispatcher, so this calls the same overload and each retry
					// waits on its own thread.
					sendReplacement(dispatcher, retryMsg);
				}
			}
		};
		Thread t = new Thread(sender, "FileTransmitter");
		t.start();
	}
}

/*
 * Receives JMS messages for a JmsHandler and passes byte messages to a subclass. After that it
 * acknowledges or commits according to the handler's settings, or on any failure rolls back or
 * recovers the handler's session. Every delivery ends with an optional pause of sleepTime
 * milliseconds. getData unpacks a byte-message body laid out as two serialized int sizes followed
 * by gzip data holding two consecutive blocks, and returns each block as its own stream.
 */
package com.drarator.aurora.networking.jms;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.zip.GZIPInputStream;

import javax.jms.BytesMessage;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractJmsListener implements MessageListener {

	private static final Logger LOGGER = LoggerFactory.getLogger(AbstractJmsListener.class);

	JmsHandler handler;
	boolean _erroredOut, _autoAcknowledge = true;
	long sleepTime = JmsLink.SLEEP_TIME;

	public AbstractJmsListener(JmsHandler hand) {
		handler = hand;
		// Durable handlers get CLIENT_ACKNOWLEDGE sessions from JmsHandler.createSession, so this
		// listener must acknowledge each message itself.
		_autoAcknowledge = !hand.isDurable();
		_erroredOut = false;
	}

	protected ByteArrayInputStream[] getData(Message inMsg) throws JMSException {
		BytesMessage bMsg = (BytesMessage) inMsg;

		ByteArrayInputStream[] retData = new ByteArrayInputStream[2];

		long length = bMsg.getBodyLength();
		byte[] incomingArray = new byte[(int) length];

		bMsg.readBytes(incomingArray);
		ByteArrayInputStream compressedInfo = new ByteArrayInputStream(incomingArray);

		try {
			int readSizes[] = new int[2];
			// The object stream consumes its own header and the two ints, and the gzip stream then
			// continues from where that reader left compressedInfo.
			ObjectInputStream sizeReader = new ObjectInputStream(compressedInfo);

			readSizes[0] = sizeReader.readInt();
			readSizes[1] = sizeReader.readInt();
			sizeReader.close();

			GZIPInputStream unzipper = new GZIPInputStream(compressedInfo);

			// Both blocks come back to back from one gzip stream, so the first size decides where
			// the second block begins.
			for (int ii = 0; ii < 2; ii++) {
				int readSize = readSizes[ii];
				byte[] uncompressedInfo = new byte[readSize * 2];
				int result = 0;
				int offset = 0;

				while (result != -1 && offset < readSize) {
					result = unzipper.read(uncompressedInfo, offset, readSize - offset);
					offset += result;
				}
				retData[ii] = new ByteArrayInputStream(uncompressedInfo);
			}

			// drain whatever compressed data is left
			byte[] leftovers = new byte[1000];
			unzipper.read(leftovers);
			unzipper.close();
			compressedInfo.close();

			return retData;
		} catch (IOException e) {
			if (!_erroredOut) {
				_erroredOut = true;
				LOGGER.error("Unexpected exception", e);
			}
			// Any IOException yields null, and only the first one is logged while _erroredOut is
			// still false.
			return null;
		}
	}

	@Override
	public void onMessage(Message message) {
		try {
			if (message instanceof BytesMessage) {
				handleByteMessage(message);
			} else if (JmsLink.verbose) {
				System.out.println("Received non-byte message:" + message);
			}
			// Acknowledging and committing happen only after handleByteMessage returns normally;
			// an exception skips them and instead rolls back or recovers, so the broker can
			// redeliver.
			if (!_autoAcknowledge) {
				message.acknowledge();
			}
			if (handler.isTransacted()) {
				handler.getSession().commit();
			}
		} catch (Exception e) {
			_erroredOut = true;
			LOGGER.error("Unexpected exception", e);
			try {
				if (handler.isTransacted()) {
					handler.getSession().rollback();
				} else if (!_autoAcknowledge) {
					handler.getSession().recover();
				}
			} catch (JMSException re) {
				LOGGER.error("Unexpected exception", re);
			}
		} finally {
			// The pause runs after failures too, throttling consumption, and an interrupt during
			// it is ignored.
			if (sleepTime > 0) {
				try {
					Thread.sleep(sleepTime);
				} catch (InterruptedException e) {
				}
			}
		}
	}

	protected abstract void handleByteMessage(Message message) throws JMSException;

}

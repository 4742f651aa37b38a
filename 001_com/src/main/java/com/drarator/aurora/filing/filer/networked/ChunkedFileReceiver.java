package com.drarator.aurora.filing.filer.networked;

import com.google.common.base.Joiner;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.util.Pair;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Collects chunks sent by ChunkedFileTransmitter, keyed by chunk number. It writes each new chunk
 * to disk in the background and reassembles the chunks in order into the complete file.
 */
public class ChunkedFileReceiver
{
   public static final String CHUNK_PREFIX = "chunk ";
   
   /**
    * filepath to save file chunks
    */
   protected String _location;
   
   /**
    * directory to save file chunks
    */
   protected String _subDirectory = "chunks";
   
   /**
    * maps from a chunk's position in the file to the chunk
    */
   protected Map<Integer, ChunkedFileTransmitter.FileChunk> _chunks;
   
   /**
    * total number of chunks we expect
    */
   protected int _numChunksExpected = -1;
   
   /**
    * total number of bytes we expect
    */
   protected int _numTotalBytes = -1;
   
   /**
    * -1 indicates we haven't received any chunks yet
    */
   protected Integer _mostRecentChunk = -1;

   protected long _firstStartTime = 0;
   protected long _startTime;
   protected long _mostRecentChunkTime;
   protected long _lastReceivedChunkTime = 0;
   protected List<Long> _chunkTransferTimes = new ArrayList<Long>(200);
   protected long _totalChunkTime = 0;
   protected int _chunksInCurrRun = 0;
   protected double _runningAverageChunkTime = 0;
   
   public ChunkedFileReceiver(String tempLocation)
   {
      _location = tempLocation;
   }
   
   public Integer getMostRecentChunk()
   {
      return _mostRecentChunk;
   }
   
   public int getNumChunksExpected()
   {
      return _numChunksExpected;
   }
   
   
   
   /**
    * 
    * @param msg
    * @return pair of a boolean indicating whether message successfully processed and a status string
    */
   public Pair<Boolean, String> processChunkMessage(AuroraMessage msg)
   {
      // Total bytes and chunk count are overwritten by every message, so getFileBytes checks
      // against the latest values. A value of -1 means the field was absent.
      _numTotalBytes = msg.getIntField(ChunkedFileTransmitter.TOTAL_BYTES_PARAM, -1);//file bytes
      
      // number of chunks
      _numChunksExpected = msg.getIntField(ChunkedFileTransmitter.NUM_CHUNKS_PARAM, -1);
      // Created on the first message and kept afterwards, so chunks build up across messages and
      // resends.
      if (_chunks == null)
      {
         _chunks = new HashMap<Integer, ChunkedFileTransmitter.FileChunk>(20);
      }
      
      Integer currChunkNumber = (Integer) msg.getField(ChunkedFileTransmitter.CURR_CHUNK_PARAM);
      Long currChunkChecksum = (Long) msg.getField(ChunkedFileTransmitter.CURR_CHUNK_CHECKSUM_PARAM);
      byte[] chunkBytes = (byte[]) msg.getField(ChunkedFileTransmitter.CLIENT_JAR_BYTES_PARAM);
      
      // Chunk numbers are zero-based, so chunk 0 is reported as chunk 1.
      String updateStr = "Received " + CHUNK_PREFIX + (currChunkNumber + 1) + " out of " + _numChunksExpected + " expected chunks "
                          + new Date();
      // No bytes means the transmitter already knew this chunk by number and checksum, and sent
      // only the checksum.
      if (chunkBytes == null)
      {
         // we've already received this chunk; verify the stored chunk has the same checksum
         ChunkedFileTransmitter.FileChunk chunk = _chunks.get(currChunkNumber);
         if (chunk == null)
         {
            System.out.println("WARNING: needed info for chunk " + currChunkNumber);
            return new Pair<Boolean, String>(false, updateStr);
         }
         
         // The Long is unboxed, so this compares checksum values.
         if (currChunkChecksum != chunk.getChecksum())
         {
            System.out.println("WARNING: already had info for chunk " + currChunkNumber + ", but checksums don't match");
            return new Pair<Boolean, String>(false, updateStr);
         }
         
         updateStr = "Confirmed " + CHUNK_PREFIX + (currChunkNumber + 1) + " out of " + _numChunksExpected + " expected chunks"
               + " " +  new Date();
         // A confirmed chunk updates the most recent chunk here; a chunk with bytes updates it in
         // addFileChunk.
         _mostRecentChunk = currChunkNumber;
      }
      else
      {
         addFileChunk(currChunkNumber, chunkBytes, currChunkChecksum);
      }
      
      
      return new Pair<Boolean, String>(true, updateStr);
   }
   
   /**
    * A repeated chunk number always replaces the stored chunk. checkSum only decides which message
    * is logged.
    */
   protected void addFileChunk(int chunkNumber, byte[] bytes, long checkSum)
   {
      _mostRecentChunk = chunkNumber;
      
      
      if (_chunks.containsKey(chunkNumber))
      {
         if (checkSum != _chunks.get(chunkNumber).getChecksum())
         {
            System.out.println("Updating out-of-date chunk " + chunkNumber);
         }
         else
         {
            System.out.println("WARNING: already have chunk number " + chunkNumber + " and checksums match; shouldn't have sent");
         }
      }
      // The stored checksum is recomputed from the bytes by FileChunk, not taken from the message.
      final ChunkedFileTransmitter.FileChunk newChunk = new ChunkedFileTransmitter.FileChunk(chunkNumber, bytes);
      _chunks.put(chunkNumber, newChunk);
      
      
      updateChunkTime();
      
      //now need to write the bytes to disk
      final ChunkedFileTransmitter.FileChunk toWrite = newChunk;
      // The disk write runs on its own thread so message handling does not wait on file I/O.
      // getFileBytes reads the in-memory map, not these files.
      Thread t = new Thread()
      {
         @Override
         public void run()
         {
            writeChunk(toWrite);
         }
      };
      t.start();
      
      
   }
   
   /**
    * does nothing by default
    */
   protected void updateChunkTime()
   {
   }
   
   protected void writeChunk(ChunkedFileTransmitter.FileChunk chunk)
   {
      // For example, chunk 3 is saved as "<location>//chunks//chunk 3".
      String chunkFilepath = _location + "//" + _subDirectory + "//" + CHUNK_PREFIX + chunk.getChunkNumber();
      boolean success = FileReceiver.convertBytesToFile(chunk.getBytes(), chunkFilepath);
      
      if (!success)
      {
         System.out.println("Could not save chunk to " + chunkFilepath + "; will not be able to recover from a partial send");
      }
   }
   
   /**
    * assembles the received chunks into the complete file
    * @param errorStr receives a description of any error
    * @return the file bytes, or null on error
    */
   public byte[] getFileBytes(StringBuilder errorStr)
   {
      // Rejects when nothing was received, or when total bytes or chunk count was never given.
      if (!precheckForFileErrors(errorStr))
      {
         return null;
      }
      
      
      // The linked set keeps missing chunk numbers in ascending order for the error message.
      Set<Integer> missingChunks = new LinkedHashSet<Integer>();
      
      long receivedBytes = 0;
      
      // iterate through the chunks to find missing ones and count the received bytes
      for (int chunkNum = 0; chunkNum < _numChunksExpected; chunkNum++)
      {
         ChunkedFileTransmitter.FileChunk currChunk = _chunks.get(chunkNum);
         byte[] chunkBytes = (currChunk == null) ? null : currChunk.getBytes();
         if (chunkBytes == null)
         {
            // we're missing this chunk
            missingChunks.add(chunkNum);
         }
         else
         {
            receivedBytes += chunkBytes.length;

            // Error check - make sure we don't pull in too many bytes!
            if (receivedBytes > _numTotalBytes)
            {
               errorStr.append(getErrorPrefix() + ": received more than the expected " + _numTotalBytes + " bytes.");
               return null;
            }
         }
      }
      
      if (missingChunks.size() > 0)
      {
         errorStr.append(getErrorPrefix() + ": missing chunks " + Joiner.on(", ").join(missingChunks) + ".");
         return null;
      }
      
      // Together with the check inside the loop, the received length must equal _numTotalBytes
      // exactly. This lets the copy loop fill the array with no overflow or gap.
      if (receivedBytes < _numTotalBytes)
      {
         errorStr.append(getErrorPrefix() + ": received " + receivedBytes + " of " + _numTotalBytes + " expected.");
         return null;
      }
      
      int byteIndex = 0;
      byte[] fatjar = new byte[_numTotalBytes];
      
      // copy the chunks to the correct position into a big byte array
      for (int chunkNum = 0; chunkNum < _numChunksExpected; chunkNum++)
      {
         // Every chunk is present here, because missing ones were rejected above.
         byte[] chunkBytes = _chunks.get(chunkNum).getBytes();
         
         // Copy over the chunk bytes and start at the index we left off
         System.arraycopy(chunkBytes, 0, fatjar, byteIndex, chunkBytes.length);
         byteIndex += chunkBytes.length;
      }
      return fatjar;
   }
   
   protected boolean precheckForFileErrors(StringBuilder errorStr)
   {
      if (_chunks.isEmpty())
      {
         errorStr.append(getErrorPrefix() + ": No file chunks received.");
         return false;
      }
      if (_numTotalBytes == -1)
      {
         errorStr.append(getErrorPrefix() + ": total bytes not specified.");
         return false;
      }
      if (_numChunksExpected == -1)
      {
         errorStr.append(getErrorPrefix() + ": total expected chunks not specified.");
         return false;
      }
      return true;
   }
   
   /**
    * Subclasses can override this to label their own errors.
    */
   protected String getErrorPrefix()
   {
      return "ChunkedFileReceiver error";
   }
}

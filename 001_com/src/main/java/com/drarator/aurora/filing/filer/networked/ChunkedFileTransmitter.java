package com.drarator.aurora.filing.filer.networked;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.Dispatcher;
import com.drarator.aurora.networking.metaserver.clientjar.ClientJarChecksumHelper;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.Pair;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;

/**
 * Transmits large files, by chunking them and sending each chunked file separately.
 *
 */
public class ChunkedFileTransmitter
{
   // protocol
   /**
    * should contain
    *    - "bytes" as a byte array
    *    - "num chunks"
    *    - "curr chunk"
    *    - "curr chunk checksum"
    *    - "total bytes"
    */
   public static final String DISPATCH_FILE_CHUNK_MSG = "DispatchFileChunkMsg";
   
   /**
    * name of param containing the bytes of a chunk
    */
   public static final String CLIENT_JAR_BYTES_PARAM = "bytes";
   
   public static final String NUM_CHUNKS_PARAM = "num chunks";
   public static final String CURR_CHUNK_PARAM = "curr chunk";
   public static final String CURR_CHUNK_CHECKSUM_PARAM = "curr chunk checksum";
   public static final String TOTAL_BYTES_PARAM = "total bytes";
   public static final String CHECKSUM_PARAM = "checksum";
   
   /**
    * message type to deliver after sending all the chunks; it contains
    *    "num chunks": number of chunks sent
    *    "checksum": checksum of the file
    */
   public static final String FILE_CHUNK_DISPATCH_COMPLETE_MSG = "FileChunkDispatchCompleteMsg";
   
   /**
    * parameter indicating where the file should be saved
    */
   public static final String FATJAR_LOCATION = "fatjar location";
   
   /**
    * With this default, a 2,500,000-byte file is sent as chunks of 1,000,000, 1,000,000 and
    * 500,000 bytes.
    */
   public static final int MAX_BYTES_PER_CHUNK = 1000000;

   
   
   String _inFilename;
   String _outFilename;
   protected byte[] _fileInByteForm;
   List<FileChunk> _chunkedFile;
   
   long _checksum = 0;
   
   
   /**
    * allow one-way messaging from transmitter to target
    */
   Dispatcher _dispatcher;
   
   /**
    * maximum number of bytes per chunk
    */
   int _maxBytesPerChunk = MAX_BYTES_PER_CHUNK;
   
   public ChunkedFileTransmitter()
   {
      
   }
   public ChunkedFileTransmitter(int maxBytesPerChunk)
   {
      _maxBytesPerChunk = maxBytesPerChunk;
   }
   /**
    * Takes preloaded bytes and a checksum so transmitFile() can send without reading the file
    * again.
    */
   public ChunkedFileTransmitter(Dispatcher dispatcher, int maxBytesPerChunk, byte[] fileInByteForm, long checksum)
   {
      _dispatcher = dispatcher;
      _maxBytesPerChunk = maxBytesPerChunk;
      
      // if we have the byte form of the file, no need to reload it
      _fileInByteForm = fileInByteForm;
      _checksum = checksum;
   }
   
   public void transmitFile(String filename)
   {
      System.out.println("Sending " + filename);
      _fileInByteForm = FileTransmitter.convertFileToBytes(filename);
      // This is the whole-file checksum, separate from the per-chunk CRC32 values.
      _checksum = ClientJarChecksumHelper.getChecksumCRC32(new File(filename));
      // If the file can't be loaded, nothing is sent, not even the completion message.
      if (_fileInByteForm != null)
      {
         transmitFileInternal();
      }
      else
      {
         System.out.println("ERROR: could not load " + filename + " for dispatch");
      }
   }
   
   public void transmitFile(byte[] fileInByteForm, long checksum)
   {
      _fileInByteForm = fileInByteForm;
      _checksum = checksum;
      transmitFileInternal();
   }
   
   public void transmitFile()
   {
      transmitFileInternal();
   }
   
   /**
    * Chunks must be built before sending. The completion message goes after every chunk message so
    * the receiver can assemble the file.
    */
   public void transmitFileInternal()
   {
      chunkFile();
      
      // Passing null for known chunks means every chunk's bytes are sent.
      int numChunks = sendFileChunks(null, new ArrayList<AttributeValue>());
      
      //send message to indicate done
      AuroraMessage dispatchMsg = new AuroraMessage(FILE_CHUNK_DISPATCH_COMPLETE_MSG);
      
      dispatchMsg.setField(CHECKSUM_PARAM, _checksum);
      dispatchMsg.setField(NUM_CHUNKS_PARAM, numChunks);// note: set of values 0 - n-1 indicates n chunks
      sendMessage(dispatchMsg, null);
   }
   
   /**
    * returns int indicating the number of chunks sent or expected
    * @param knownChunks, if a chunk exists in this list with a matching checksum, we don't need to re-send the chunk's bytes
    * @param msgParams extra fields to set on each message
    * @return number of chunks
    */
   protected int sendFileChunks(List<Pair<Integer, Long>> knownChunks, List<AttributeValue> msgParams)
   {
      // Requires chunkFile to have run first.
      int numChunks = _chunkedFile.size();
      int totalBytes = _fileInByteForm.length;
      System.out.println("\tSending file in " + numChunks + " chunks");
      
      
      Map<Integer, Long> knownChunkMap = new HashMap<Integer, Long>();
      if (knownChunks != null)
      {
         for (Pair<Integer, Long> chunk : knownChunks)
         {
            knownChunkMap.put(chunk.first, chunk.second);
         }
      }
      
      
      // Send each file chunk as an AuroraMessage
      for (int chunk = 0; chunk < numChunks; chunk++)
      {
         AuroraMessage dispatchMsg = new AuroraMessage(DISPATCH_FILE_CHUNK_MSG);
         dispatchMsg.setField(TOTAL_BYTES_PARAM, totalBytes);
         dispatchMsg.setField(NUM_CHUNKS_PARAM, numChunks);
         dispatchMsg.setField(CURR_CHUNK_PARAM, chunk);
         
         // set up the chunk
         FileChunk currChunk = _chunkedFile.get(chunk);
         boolean sendChunkBytes = true;
         Long currChecksum = knownChunkMap.get(chunk);
         // Unboxed numeric comparison. A matching number and checksum means the receiver already
         // holds this chunk.
         if (currChecksum != null && (currChecksum == currChunk._checksum))
         {
            // the chunk is already known; we only need to send the checksum
            sendChunkBytes = false;
         }
         
         // The checksum is always sent so the receiver can verify its stored chunk when the bytes
         // are omitted.
         dispatchMsg.setField(CURR_CHUNK_CHECKSUM_PARAM, currChunk._checksum);
         if (sendChunkBytes)
         {
            dispatchMsg.setField(CLIENT_JAR_BYTES_PARAM, currChunk._bytes);
         }
         
         // send
         sendMessage(dispatchMsg, msgParams);
      }
      return numChunks;
   }
   
   protected void sendMessage(AuroraMessage dispatchMsg, List<AttributeValue> msgParams)
   {
      // Extra params are set after the protocol fields, on top of them.
      if (msgParams != null)
      {
         for (AttributeValue param : msgParams)
         {
            dispatchMsg.setField(param.getName(), param.getValue());
         }
      }
      _dispatcher.acceptMsg(dispatchMsg);
   }
   
   /**
    * builds a file chunk list with checksums for each chunk
    */
   protected void chunkFile()
   {
      int numBytes = _fileInByteForm.length;
      // For example, 2,500,000 bytes at 1,000,000 per chunk gives ceil(2.5) = 3 chunks. An empty
      // file gives zero chunks.
      int numChunks = (int) Math.ceil(numBytes / (double) _maxBytesPerChunk);
      _chunkedFile = new ArrayList<FileChunk>(numChunks);
      
      // a file that divides evenly has a full-sized final chunk
      int finChunkSize = numBytes % _maxBytesPerChunk == 0 ? _maxBytesPerChunk : numBytes % _maxBytesPerChunk;
      int totalBytes = 0;
      int currStartIndex = 0;
      for (int chunk = 0; chunk < numChunks; chunk++)
      {
         boolean isFinChunk = (chunk == numChunks - 1);
         int chunkSize = (isFinChunk ? finChunkSize : _maxBytesPerChunk);
         int endIndex = currStartIndex + chunkSize;
         byte[] currChunk = Arrays.copyOfRange(_fileInByteForm, currStartIndex, endIndex);
         _chunkedFile.add(new FileChunk(chunk, currChunk));
         totalBytes += chunkSize;
         currStartIndex = endIndex;
      }
      
      if (totalBytes != numBytes)
      {
         System.out.println("Chunking process caused issue with number of bytes (" + totalBytes + " vs " + numBytes + ")");
      }
      
      
   }

   /**
    * file chunk and checksum information
    *
    */
   public static class FileChunk
   {
      int _chunkNumber;
      byte[] _bytes;
      long _checksum;
      
      /**
       * The CRC32 of the chunk bytes is computed once, here. Transmitter and receiver compare
       * these values.
       */
      public FileChunk(int chunkNumber, byte[] bytes)
      {
         _chunkNumber = chunkNumber;
         _bytes = bytes;
         CRC32 checksumHelper = new CRC32();
         checksumHelper.update(_bytes);
         _checksum = checksumHelper.getValue();
      }

      public int getChunkNumber()
      {
         return _chunkNumber;
      }
      
      public byte[] getBytes()
      {
         return _bytes;
      }
      
      public long getChecksum()
      {
         return _checksum;
      }
   }
}

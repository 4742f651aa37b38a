/*
 * Supplies the client fatjar to clients over the metaserver client link, starting from a
 * subscription to CHECK_CLIENT_JAR_MSG made at construction. Each request first refreshes the
 * cached jar if its modification time on disk changed. It then compares the client's CRC32 with
 * the cached one and, on mismatch, passes the client's known chunk checksums to the inherited
 * sendFileChunks. The overridden sendMessage routes each chunk to the requesting client. A
 * completion message with the checksum follows, unless no jar could be loaded. loadFatjar sets
 * _fileInByteForm, _fatjarLastModified and _checksum together.
 */
package com.drarator.aurora.networking.metaserver.clientjar;

import com.drarator.aurora.filing.filer.networked.ChunkedFileTransmitter;
import com.drarator.aurora.filing.filer.networked.FileTransmitter;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.AuroraMessageType;
import com.drarator.aurora.messaging.Subscriber;
import com.drarator.aurora.networking.metaserver.MetaServer;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.ConfigObject;
import com.drarator.aurora.util.Pair;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ClientJarSupplier extends ChunkedFileTransmitter {

    public static final String CHECK_CLIENT_JAR_MSG = "CheckClientJarMsg";
    public static final String CLIENT_JAR_CHECK_COMPLETE_MSG = "CheckClientJarCompleteMsg";

    public static final String DISPATCH_JAR_CHUNK_MSG = "DispatchJarChunkMsg";

    public static final String CHUNK_CHECKSUM_PARAM = "chunk checksums";

    MetaServer _metaServer;

    /**
     * Default path, relative to the working directory; the "fatjar location" config value replaces
     * it when present.
     */
    String _fatjarFilepath = "client jar/Aurora_fatjar.jar";
    /**
     * Both values stay 0 until loadFatjar succeeds, and are then compared against each request and
     * each disk check.
     */
    long _checksum = 0;
    long _fatjarLastModified = 0L;

    public ClientJarSupplier(MetaServer metaServer, ConfigObject config) {
        _metaServer = metaServer;

        String fatjarFilepath = config.getStringParam("fatjar location");
        if(fatjarFilepath != null) {
            System.out.println("Setting the client jar location to " + fatjarFilepath);
            _fatjarFilepath = fatjarFilepath;
        } else {
            System.out.println("Keeping default client jar location as " + _fatjarFilepath);
        }

        // Subscribing here means requests are handled as soon as the supplier exists; the jar
        // itself is only loaded lazily on the first request.
        initCommunications();
    }

    protected void initCommunications() {

        _metaServer.getClientLink().subscribe(new Subscriber()  {
            @Override
            public boolean receiveMsg(AuroraMessage msg) {
                handleJarUpdateRequest(msg);
                return true;
            }
        } , CHECK_CLIENT_JAR_MSG);
    }

    public void handleJarUpdateRequest(AuroraMessage request) {
        System.out.println("Received fatjar verification request");
        // The same target receives both the chunk messages and the completion message.
        String clientTarget = (String) request.getField("response target");

        // Refreshing before the comparison ensures a jar replaced on disk is re-read and
        // re-checksummed before any client is judged up to date.
        checkCurrentFatjar();

        // When loading failed, the method returns without any reply, so the client never receives
        // a completion message.
        if(_fileInByteForm == null) {
            System.out.println("ERROR: no fatjar available for distribution");
            return;
        }

        boolean sendJar = true;
        Long clientChecksum = (Long) request.getField("checksum");
        if(clientChecksum == null) clientChecksum = -1L;
        // A missing checksum becomes -1, which never counts as a match, so such a client always
        // gets chunks. For example, client 12345 and cached 12345 gives no chunks, and the
        // completion message carries only the checksum.
        if(clientChecksum != -1L && clientChecksum == _checksum) sendJar = false;

        int numChunks = -1;
        if(sendJar) {
            // A missing field is treated as an empty list of known chunks.
            List<Pair<Integer, Long>> knownChunks = (List<Pair<Integer, Long>>) request.getField(CHUNK_CHECKSUM_PARAM);
            if(knownChunks == null) knownChunks = new ArrayList<Pair<Integer, Long>>();
            numChunks = sendJarChunks(clientTarget, knownChunks);
        } else {
            System.out.println("\tClient is already up-to-date");
        }

        AuroraMessage dispatchMsg = new AuroraMessage(CLIENT_JAR_CHECK_COMPLETE_MSG);
        dispatchMsg.setField("checksum", _checksum);
        // "num chunks" is present only when chunks were sent, so its absence tells the client it
        // was already current.
        if(sendJar) dispatchMsg.setField("num chunks", numChunks);
        _metaServer.sendMsgToClient(dispatchMsg, clientTarget);
    }

    protected int sendJarChunks(String clientTarget, List<Pair<Integer, Long>> knownChunks) {
        System.out.println("\tSending fatjar in " + knownChunks.size() + " chunks");

        // The client target must be the first attribute, because sendMessage reads it back from
        // index 0.
        return sendFileChunks(knownChunks, Arrays.asList(new AttributeValue("clientTarget", clientTarget)));
    }

    @Override
    protected void sendMessage(AuroraMessage msg, List<AttributeValue> msgParams) {
        // Relies on the attribute list built in sendJarChunks, with the client target at position
        // 0.
        String clientTarget = (String) msgParams.get(0).getValue();

        // Every outgoing chunk is retyped to DISPATCH_JAR_CHUNK_MSG, whatever type the chunking
        // code gave it.
        msg.setMessageType(new AuroraMessageType(DISPATCH_JAR_CHUNK_MSG));
        _metaServer.sendMsgToClient(msg, clientTarget);
        boolean sentFileChunk = (msg.getField("bytes") != null);
    }

    protected void checkCurrentFatjar() {
        boolean reloadFatjar = false;

        // Only an already loaded jar is checked for staleness; with nothing loaded, the second
        // branch loads it directly.
        if(_fileInByteForm != null) {
            File fatjarFile = new File(_fatjarFilepath);
            long currFatjarLastModified = 0;
            if(fatjarFile.exists()) {
                currFatjarLastModified = fatjarFile.lastModified();
            }

            // A deleted file yields 0, which differs from any stored timestamp. That triggers
            // loadFatjar, which then clears the bytes. For example, stored 1000 and current 2000
            // forces a reload.
            if(currFatjarLastModified != _fatjarLastModified) {
                reloadFatjar = true;
            }
        }

        if(_fileInByteForm == null || reloadFatjar) {
            loadFatjar();
        }
    }

    protected void loadFatjar() {
        // Clearing first means a missing file leaves no stale jar behind, and the request handler
        // then reports that no fatjar is available.
        _fileInByteForm = null;

        File fatjarFile = new File(_fatjarFilepath);
        if(!fatjarFile.exists()) {
            System.out.println("No file at fatjar location " + _fatjarFilepath);
            return;
        }

        System.out.println("Loaded fatjar from " + _fatjarFilepath);
        _fileInByteForm = FileTransmitter.convertFileToBytes(fatjarFile);
        _fatjarLastModified = fatjarFile.lastModified();
        _checksum = ClientJarChecksumHelper.getChecksumCRC32(fatjarFile);

        // chunkFile runs last, after the new bytes, timestamp and checksum are all in place.
        chunkFile();
    }
}

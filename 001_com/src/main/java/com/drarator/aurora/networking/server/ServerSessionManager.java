/*
 * Answers each ClientStartup message arriving on one communication link. The constructor snapshots
 * the config into a private ConfigObject and subscribes. For each startup message, receiveMsg
 * hands the snapshot to ServerToClientInfoSupplier. The supplier sends, in order, the
 * BooleanPropertyManager, a ServerInitClient message with selected config fields, then
 * enumeration, property configuration and UI help data, all addressed to the requesting client.
 */
package com.drarator.aurora.networking.server;

import com.google.common.collect.Lists;
import com.drarator.aurora.filing.fileimport.config.ConfigImportMessagingHelper;
import com.drarator.aurora.filing.fileimport.config.EnumerationImport;
import com.drarator.aurora.filing.fileimport.config.PropertyConfigurationImporter;
import com.drarator.aurora.filing.fileimport.config.UiComponentHelpImporter;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.CommunicationLink;
import com.drarator.aurora.messaging.MessagingFacade;
import com.drarator.aurora.messaging.Subscriber;
import com.drarator.aurora.model.propmg.flagset.BooleanPropertyManager;
import com.drarator.aurora.util.ConfigObject;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Used by AuroraEntryServer to perform a basic startup transaction with the
 * client:
 * <ol>
 * <li>Receive the ClientStartup msg</li>
 * <li>Respond by sending the boolean property manager and the supplied client
 * config information in a ServerInitClient msg</li>
 * </ol>
 */
public class ServerSessionManager implements Subscriber {
  public static final String START_UP_MSG = "ClientStartup";
  public static final String INIT_MSG = "ServerInitClient";
  private static final Logger LOGGER = LoggerFactory.getLogger(ServerSessionManager.class);

  /**
   * The constructor fills this with the entries present at construction; later setParam calls on
   * the original config are not seen here.
   */
  ConfigObject _config = new ConfigObject();
  CommunicationLink _link;
  ServerToClientInfoSupplier _clientInfoSupplier;

  // make a copy of the config to isolate this from future changes in the general config
  public ServerSessionManager(ServerToClientInfoSupplier clientInfoSupplier, ConfigObject config, CommunicationLink link) {
    _clientInfoSupplier = clientInfoSupplier;

    for (Map.Entry<String,Object> entry : config.getParams()) {
      _config.setParam(entry.getKey(), entry.getValue());
    }
    _link = link;
    subscribe();
  }

  public ServerSessionManager addConfigFieldsToTransfer(String... fields) {
    _clientInfoSupplier.addConfigFieldsToTransfer(fields);
    return this;
  }

  private void subscribe() {
    _link.subscribe(this, START_UP_MSG, 0);
  }

  @Override
  public boolean receiveMsg(AuroraMessage msg) {
    // receiveMsg returns false for every message, handled or not, unlike the handlers in
    // AuroraEntryServer that return true to mark a message consumed.
    String msgName = msg.getMsgName();

    if (START_UP_MSG.equals(msgName)) {
      _clientInfoSupplier.sendDataToNewClient(_link, _config, msg);
    }

    return false;
  }

  public static class ServerToClientInfoSupplier {
    /**
     * The list keeps duplicates, so adding a field twice copies it twice; the second copy writes
     * the same key and value again.
     */
    private List<String> _configFieldsToTransfer = Lists.newArrayList();
    PropertyConfigurationImporter _propertyImporter = new PropertyConfigurationImporter(MessagingFacade.coreDispatcher());
    private UiComponentHelpImporter _uiComponentHelpImporter = new UiComponentHelpImporter();

    public ServerToClientInfoSupplier() {
      addConfigFieldsToTransfer("globals", "rootActivity", "rootFlow",
                                "rootResource", "rootResourceSet",
                                "rootCalendar", "HelpSystemUrl",
                                "Environment");
    }

    public void addConfigFieldsToTransfer(String... fields) {
      _configFieldsToTransfer.addAll(Arrays.asList(fields));
    }

    /**
     * The boolean manager goes first, then the config fields, then the enumeration, property
     * configuration and UI help imports.
     */
    public void sendDataToNewClient(CommunicationLink clientLink, ConfigObject config, AuroraMessage clientStartMsg) {
      // send over BooleanPropertyManager first
      LOGGER.info("Sending BooleanManager");
      AuroraMessage setBPM = new AuroraMessage("SetBooleanManager");
      setBPM.setField("bool mgr", BooleanPropertyManager.getInstance());
      clientLink.sendOutgoingMessage(setBPM);

      ConfigObject configInfo = new ConfigObject();
      // The lock on config only excludes writers that also synchronize on the same object; config
      // fields are read into a fresh ConfigObject while it is held.
      synchronized (config) {
        for (String field : _configFieldsToTransfer) {
          configInfo.setParam(field, config.getParam(field));
        }
      }

      Map<String,Object> data = new HashMap<String,Object>(1);
      data.put("configInfo", configInfo);
      // The client's "response target" is echoed as "target" in ServerInitClient, so the reply
      // reaches the right client.
      if (clientStartMsg.hasField("response target")) {
        data.put("target", clientStartMsg.getField("response target"));
      }

      LOGGER.info("Sending configuration info");
      clientLink.sendOutgoingMessage(new AuroraMessage(INIT_MSG, data));

      // "target" wins over "response target". For example, a start message with only "response
      // target" set to "c1" sends every import message to "c1". A non-String value throws
      // ClassCastException.
      String target = (String) clientStartMsg.getField("target");
      if (target == null && clientStartMsg.hasField("response target")) {
        target = (String) clientStartMsg.getField("response target");
      }
      readEnumerationInformation(clientLink, config, target);
      initUiComponentHelp(clientLink, config, target);
    }

    protected void readEnumerationInformation(CommunicationLink clientLink, ConfigObject config, String targetClient) {
      ConfigImportMessagingHelper messenger = createConfigImportMessagingHelper(clientLink, targetClient);
      EnumerationImport enumImport = new EnumerationImport();
      enumImport.readEnumerationInformation(config, messenger);

      // This importer instance is shared by every client, so its target is reset before each read.
      _propertyImporter.setTarget(targetClient);
      _propertyImporter.readPropertyConfigurations(config, messenger);
    }

    protected void initUiComponentHelp(CommunicationLink clientLink, ConfigObject config, String targetClient) {
      ConfigImportMessagingHelper messenger = createConfigImportMessagingHelper(clientLink, targetClient);
      _uiComponentHelpImporter.setTarget(targetClient);
      _uiComponentHelpImporter.readPropertyConfigurations(config, messenger);
    }

    protected ConfigImportMessagingHelper createConfigImportMessagingHelper(CommunicationLink clientLink, String targetClient) {
      // Each import message gets the client target, which may be null, written into its "target"
      // field before it is sent on the link.
      return msg -> {
        msg.setField("target", targetClient);
        clientLink.sendOutgoingMessage(msg);
      };
    }
  }
}

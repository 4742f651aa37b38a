/*
 * Message channel behind the settings dialog: subscribers register per message name, and send
 * passes a message on.
 */
package com.drarator.aurora.ui.view.filedialog;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.Subscriber;

public interface SettingsSaveLoadMessenger
{
  void subscribe(String msgType, Subscriber subscriber);
  void unsubscribe(String msgType, Subscriber subscriber);
  void send(AuroraMessage msg);
}

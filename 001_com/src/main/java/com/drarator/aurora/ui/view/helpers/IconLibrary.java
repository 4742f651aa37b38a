/*
 * Looks up icons by key in two steps: each library maps its keys to a location string, and the
 * icons themselves sit in one static map shared by every library, so an icon URL is loaded only
 * once however many libraries add it.
 */
package com.drarator.aurora.ui.view.helpers;

import com.drarator.aurora.ui.view.GuiUtil;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;

public class IconLibrary {

  private final Map<String, String> _locationMap = new HashMap<String, String>();
  private static Map<String, Icon> _imageMap = new HashMap<String, Icon>();

  public IconLibrary() {}

  public synchronized IconLibrary addIcon(String key, URL url) {
    _locationMap.put(key, url.toString());

    synchronized(_imageMap){
      if (!_imageMap.containsKey(url.toString())) {
        Icon image = GuiUtil.loadIconFromUrl(url);
        _imageMap.put(url.toString(), image);
      }
    }
    return this;
  }

  public synchronized IconLibrary addIcon(String key, Icon icon) {
    // A directly supplied icon uses its own key as its location in the shared map.
    _locationMap.put(key, key);

    synchronized(_imageMap){
      _imageMap.put(key, icon);
    }
    return this;
  }

  public synchronized Icon getIcon(String key) {
    String url = _locationMap.get(key);
    synchronized(_imageMap){
      return  _imageMap.get(url);
    }
  }
}

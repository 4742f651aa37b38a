/*
 * Tree leaf payload for one saved setting, either a local file or a database entry with a user
 * name and an id; toString supplies the tree label.
 */
package com.drarator.aurora.ui.view.filedialog;

import java.io.File;

public class SettingsTreeNodeData
{
  private final String _nodeName;
  /**
   * Set only by the file constructor, where user name and id stay null; database entries have the
   * reverse.
   */
  private File _file; //if data is local
  private Long _modelId; //if data is in db
  private String _userName; //if data is in db

  public SettingsTreeNodeData(String name, File file)
  {
    _nodeName = name;
    _file = file;    
  }
  
  public SettingsTreeNodeData(String name, String userName, Long modelId)
  {
    _nodeName = name;
    _userName = userName;
    _modelId = modelId;    
  }

  public String toString()
  {
    return _nodeName;
  }

	public String getNodeName()
	{
		return _nodeName;
	}

	public String getUserName()
	{
		return _userName;
	}

	public File getFile()
  {
    return _file;
  }

  public Long getModelId()
  {
    return _modelId;
  }
}

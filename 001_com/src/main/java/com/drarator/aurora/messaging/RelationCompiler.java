package com.drarator.aurora.messaging;

import com.google.common.io.Closer;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Will construct the inheritance hierarchy for Aurora messages.
 * <p/>
 * The method loadPathURL will load a file containing the
 * subclass-superclass relationships of the messages specified in the file.
 * This is used to emulate passing subclasses of messages to receiving classes
 * which subscribe to the superclass.
 * <p/>
 * The file format follows:
 * <p/>
 * <sub_class> <super_path>
 * <p/>
 * EntityUpdate MsgHandlerNeedingUpdate
 * AccountCredentials AccountMessage
 * AccountRequest AccountMessage
 * AccountMessage MsgHandlerNeedingUpdate
 */
public class RelationCompiler {
  private static final Logger LOGGER = LoggerFactory.getLogger(RelationCompiler.class);

  private static Map<String, List<String>> _msgsSansPath = new HashMap<String, List<String>>();

  private final Map<String, List<String>> pathTable = new HashMap<String, List<String>>();
  protected MsgAuditor auditor = new MsgAuditor();

  /**
   * Construct a RelationCompiler where only the mandatory Message entry is present.
   * {@link #loadPathURL} may be used to load additional entries.
   */
  public RelationCompiler() {
    // The Message entry maps to the one-element path of just Message.
    List<String> line = new ArrayList<String>(1);
    line.add("Message");
    addPath(line.get(0), line);
  }

  /**
   * Similar to {@link #RelationCompiler()} save no implicit Message entry is added.
   *
   * @param url
   * @throws java.io.IOException
   */
  public RelationCompiler(URL url) throws IOException {
    loadPathURL(url);
  }

  public void loadPathURL(URL url) throws IOException {
    Closer closer = Closer.create();
    try {
      MessagesFileReader reader = closer.register(new MessagesFileReader(url));
      readPath(reader);
    } finally {
      closer.close();
    }
  }

  /**
   * Reads the file line by line. A two-token line adds a class entry, and a lone "fields" line
   * hands the following lines to the auditor for the class defined just before it. A superclass
   * must appear before its subclasses, or its fallback path is used.
   */
  private void readPath(MessagesFileReader reader) throws IOException {
    _msgsSansPath.clear();

    String lastClass = null;
    List<String> line = null;
    try {
      while ((line = reader.nextLine()) != null) {
        if (line.size() > 2) {
          throw new MessagingException("Invalid format: " + line.get(0));
        } else if (line.size() < 2) {
          if (line.get(0).equals("fields")) {
            auditor.extractParams(lastClass, reader);
          } else {
            throw new MessagingException("Invalid format: " + line.get(0));
          }
        } else {
          lastClass = line.get(0);
          addClassPath(line);
        }
      }
    } catch (MessagingException me) {
      throw new IOException("Invalid message relation file", me);
    }
  }

  /**
   * Builds the path for a new class as the class itself followed by its superclass's path. With
   * "AccountMessage MsgHandlerNeedingUpdate" read first, "AccountRequest AccountMessage" yields
   * AccountRequest, AccountMessage, then the rest of AccountMessage's path.
   */
  private void addClassPath(List<String> line) {
    String newClass = line.get(0).intern();
    String superClass = line.get(1).intern();
    List<String> extendedPath = new ArrayList<String>(extractType(superClass));
    extendedPath.add(0, newClass);
    addPath(newClass, extendedPath);
  }

  private void addPath(String key, List<String> path) {
    key = key.intern();
    Object val = pathTable.get(key);
    // Registering the same class again is allowed only with an equal path; a different path
    // throws.
    if ((val != null) && !val.equals(path)) {
      throw new RuntimeMessagingException(key
          + " class already has super - classes should be unique");
    }
    pathTable.put(key, path);
  }

  protected List<String> extractType(String msgClassName) {
    // Fallback paths are cached in a static map shared by every instance, and readPath clears it
    // on each load.
    if (_msgsSansPath.containsKey(msgClassName)) { return _msgsSansPath.get(msgClassName); }
    List<String> path = getPath(msgClassName);
    if (path == null) {
      LOGGER
          .debug("Could not find message path for '"
              + msgClassName
              + "'. System will use default path, but subscriptions to parent type will not work");
      // A superclass that has no entry gets the two-element path of itself then Message, so
      // subscribers to its parents are not reached.
      path = new ArrayList<String>(1);
      path.add(msgClassName);
      path.add("Message");
      _msgsSansPath.put(msgClassName, path);
    }
    return path;
  }

  /**
   * Used to add a previously undefined entry
   *
   * @param line the class followed by its superclass
   * @param params
   */
  protected void addNewPath(List<String> line, Map<String, Object> params) {
    addClassPath(line);
  }

  public List<String> getPath(String key) {
    return pathTable.get(key);
  }

  public MsgAuditor getAuditor() {
    return auditor;
  }
}

package com.syvoto.yfiles.graphml;

import com.syvoto.yfiles.utils.IEventListener;

import javax.annotation.Nonnull;

/**
 * The events raised while a graph is written to GraphML: before and after each part is written.
 */
public interface IWriteEvents
{
  /**
   * Adds a listener that is called before the document is written.
   */
  void addDocumentWritingListener(@Nonnull IEventListener<WriteEventArgs> listener);

  /**
   * Removes a listener added with {@link #addDocumentWritingListener(IEventListener)}.
   */
  void removeDocumentWritingListener(@Nonnull IEventListener<WriteEventArgs> listener);

  /**
   * Adds a listener that is called after the document is written.
   */
  void addDocumentWrittenListener(@Nonnull IEventListener<WriteEventArgs> listener);

  /**
   * Removes a listener added with {@link #addDocumentWrittenListener(IEventListener)}.
   */
  void removeDocumentWrittenListener(@Nonnull IEventListener<WriteEventArgs> listener);

  /**
   * Adds a listener that is called before a node is written.
   */
  void addNodeWritingListener(@Nonnull IEventListener<WriteEventArgs> listener);

  /**
   * Removes a listener added with {@link #addNodeWritingListener(IEventListener)}.
   */
  void removeNodeWritingListener(@Nonnull IEventListener<WriteEventArgs> listener);

  /**
   * Adds a listener that is called after a node is written.
   */
  void addNodeWrittenListener(@Nonnull IEventListener<WriteEventArgs> listener);

  /**
   * Removes a listener added with {@link #addNodeWrittenListener(IEventListener)}.
   */
  void removeNodeWrittenListener(@Nonnull IEventListener<WriteEventArgs> listener);

  /**
   * Adds a listener that is called before an edge is written.
   */
  void addEdgeWritingListener(@Nonnull IEventListener<WriteEventArgs> listener);

  /**
   * Removes a listener added with {@link #addEdgeWritingListener(IEventListener)}.
   */
  void removeEdgeWritingListener(@Nonnull IEventListener<WriteEventArgs> listener);

  /**
   * Adds a listener that is called after an edge is written.
   */
  void addEdgeWrittenListener(@Nonnull IEventListener<WriteEventArgs> listener);

  /**
   * Removes a listener added with {@link #addEdgeWrittenListener(IEventListener)}.
   */
  void removeEdgeWrittenListener(@Nonnull IEventListener<WriteEventArgs> listener);

  /**
   * Adds a listener that is called before a port is written.
   */
  void addPortWritingListener(@Nonnull IEventListener<WriteEventArgs> listener);

  /**
   * Removes a listener added with {@link #addPortWritingListener(IEventListener)}.
   */
  void removePortWritingListener(@Nonnull IEventListener<WriteEventArgs> listener);

  /**
   * Adds a listener that is called after a port is written.
   */
  void addPortWrittenListener(@Nonnull IEventListener<WriteEventArgs> listener);

  /**
   * Removes a listener added with {@link #addPortWrittenListener(IEventListener)}.
   */
  void removePortWrittenListener(@Nonnull IEventListener<WriteEventArgs> listener);

  /**
   * Adds a listener that is called before a graph is written.
   */
  void addGraphWritingListener(@Nonnull IEventListener<WriteEventArgs> listener);

  /**
   * Removes a listener added with {@link #addGraphWritingListener(IEventListener)}.
   */
  void removeGraphWritingListener(@Nonnull IEventListener<WriteEventArgs> listener);

  /**
   * Adds a listener that is called after a graph is written.
   */
  void addGraphWrittenListener(@Nonnull IEventListener<WriteEventArgs> listener);

  /**
   * Removes a listener added with {@link #addGraphWrittenListener(IEventListener)}.
   */
  void removeGraphWrittenListener(@Nonnull IEventListener<WriteEventArgs> listener);

  /**
   * Adds a listener that is called before the graphml element is written.
   */
  void addGraphMLWritingListener(@Nonnull IEventListener<WriteEventArgs> listener);

  /**
   * Removes a listener added with {@link #addGraphMLWritingListener(IEventListener)}.
   */
  void removeGraphMLWritingListener(@Nonnull IEventListener<WriteEventArgs> listener);

  /**
   * Adds a listener that is called after the graphml element is written.
   */
  void addGraphMLWrittenListener(@Nonnull IEventListener<WriteEventArgs> listener);

  /**
   * Removes a listener added with {@link #addGraphMLWrittenListener(IEventListener)}.
   */
  void removeGraphMLWrittenListener(@Nonnull IEventListener<WriteEventArgs> listener);

  /**
   * Adds a listener that is called before a data element is written.
   */
  void addDataWritingListener(@Nonnull IEventListener<WriteEventArgs> listener);

  /**
   * Removes a listener added with {@link #addDataWritingListener(IEventListener)}.
   */
  void removeDataWritingListener(@Nonnull IEventListener<WriteEventArgs> listener);

  /**
   * Adds a listener that is called after a data element is written.
   */
  void addDataWrittenListener(@Nonnull IEventListener<WriteEventArgs> listener);

  /**
   * Removes a listener added with {@link #addDataWrittenListener(IEventListener)}.
   */
  void removeDataWrittenListener(@Nonnull IEventListener<WriteEventArgs> listener);

  /**
   * Adds a listener that is called before a key definition is written.
   */
  void addKeyWritingListener(@Nonnull IEventListener<WriteEventArgs> listener);

  /**
   * Removes a listener added with {@link #addKeyWritingListener(IEventListener)}.
   */
  void removeKeyWritingListener(@Nonnull IEventListener<WriteEventArgs> listener);

  /**
   * Adds a listener that is called after a key definition is written.
   */
  void addKeyWrittenListener(@Nonnull IEventListener<WriteEventArgs> listener);

  /**
   * Removes a listener added with {@link #addKeyWrittenListener(IEventListener)}.
   */
  void removeKeyWrittenListener(@Nonnull IEventListener<WriteEventArgs> listener);
}

package y.I;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import y.A.b;

/**
 * An immutable sequence of points.
 * <p>
 * The class offers methods for easily traversing the path.
 * </p>
 * <p>
 * Currently only polygonal PointPaths can be modeled.
 * </p>
 */
public final class R {

  /**
   * An instance of an empty path.
   */
  public static final R EMPTY = new R();
  
  // the points
  b points;
  
  /**
   * Creates a new instance class with no points.
   */
  public R() {
    points = new b();
  }
  
  /**
   * Creates a new instance class with
   * the specified points.
   */
  public R(Vector points) {
    super();
    if(points == null) {
      this.points = new b();
      if(O.flag == 0) {
        return;
      }
    }
  
    this.points = new b();
    for(int i = 0; i < points.size(); i++) {
      this.points.add(points.elementAt(i));
      if(O.flag != 0) {
        break;
      }
    }
  }

  /**
   * Creates a new instance class with
   * the specified points.
   */
  public R(List points) {
    super();
    this.points = new b();
    if(points != null && (!points.isEmpty())) {
      for(Iterator it = points.iterator(); it.hasNext();) {
        this.points.add(it.next());
        if(O.flag != 0) {
          break;
        }
      }
    }
  }

  /**
   * Creates a new instance class with
   * the specified points.
   */
  public R(O[] points) {
    super();
    if(points == null) {
      this.points = new b();
      if(O.flag == 0) {
        return;
      }
    }
    this.points = new b(points);
  }

  /**
   * Gets a cursor over the points of this path.
   * @return a cursor over the points of this path.
   */
  public y.A.I cursor() {
    return points.Ɔ();
  }

  /**
   * Gets a cursor over the points of this path, like {@link #cursor()}.
   */
  public y.A.I ă() {
    return cursor();
  }

  /**
   * Gets a PointCursor over the O of this path.
   * @return a PointCursor over the O of this path.
   * @see y.I.R.PointCursor#ę()
   */
  public T pathCursor() {
    return new PointCursor(cursor());
  }

  /**
   * Gets an iterator over all points.
   * @return an iterator over all points.
   * @see y.I.O
   */
  public Iterator iterator() {
    return points.iterator();
  }

  /**
   * Gets the first point of this path.
   * @return the first point of this path.
   */
  public O first() {
    return (O) points.Ƌ();
  }

  /**
   * Gets the last point of this path.
   * @return the last point of this path.
   */
  public O last() {
    return (O)points.ƍ();
  }

  /**
   * Converts this path to an instance of {@link java.util.Vector}.
   * @return this path as a vector.
   */
  public Vector toVector() {
    Vector v = new Vector(points.size());
    for(y.A.I c = cursor(); c.ă(); c.Ă()) {
      if(O.flag != 0) {
        return v;
      }
      v.addElement(c.Ą());
    }
    return v;
  }

  /**
   * Converts this path to a list.
   * @return this path as a list.
   * @see java.util.ArrayList
   */
  public List toList() {
    ArrayList l = new ArrayList(points.size());
    for(y.A.I c = cursor(); c.ă(); c.Ă()) {
      if(O.flag != 0) {
        return l;
      }
      l.add(c.Ą());
    }
    return l;
  }
  
  /**
   * The resulting array contains the points of this path in the order of occurence.
   * @return an array containing the points of this path in the order of occurence.
   * @see y.I.O
   */
  public O[] toArray() {
    O[] pts = new O[points.size()];
    int i = 0;
    for(y.A.I c = cursor(); c.ă(); c.Ă()) {
      if(O.flag != 0) {
        return pts;
      }
      pts[i++]=(O)c.Ą();
    }
    return pts;
  }

  /**
   * Constructs a reversed path.
   * The point with index 0 becomes the point with index size()-1 and so on.
   * @return a reversed path.
   */
  public R reversed() {
    List list = new ArrayList();
    for(y.A.I c = cursor(); c.ă(); c.Ă()) {
      list.add(0,c.Ą());
      if(O.flag != 0) {
        break;
      }
    }
    return new R(list);
  }
    
  /**
   * Gets the number of points in this path.
   * @return the number of points in this path.
   */
  public int size() {
    return points.size();
  }
  
  /**
   * Gets the number of segments in this path.
   * @return the number of segments in this path.
   * @see #segment(int)
   */
  public int segmentCount() {
    int pc = points.size();
    return  pc > 0 ? pc - 1 : 0;
  }
  
  /**
   * Gets an iterator over all segments.
   * @return an iterator over all segments.
   * @see y.I.I
   */
  public G pathIterator() {
    return new SegmentIterator(pathCursor());
  }
  
  /**
   * Gets the segment with the specified index.
   * @param index the index of the desired segment.
   * @return the segment with the specified index.
   * @see y.I.I
   * @see #segmentCount()
   */
  public I segment(int index) {
    if(index+1 >= points.size()) {
      return null;
    }
    O first = (O) points.ă(index);
    O second = (O) points.ă(index+1);
    return first != null && second != null ? new I(first, second) : null;
  }

  /**
   * Returns a string representation for this path.
   * @return a string representation for this path.
   */
  /**
   * Returns a cursor over the segments of this path, like {@link #pathIterator()}.
   */
  public G Ą() {
    return pathIterator();
  }

  /**
   * Returns the number of segments, like {@link #segmentCount()}.
   */
  public int Ĉ() {
    return segmentCount();
  }

  /**
   * Returns the segment at the given position, like {@link #segment(int)}.
   */
  public I ā(int index) {
    return segment(index);
  }

  /**
   * Returns the points as a list, like {@link #toList()}.
   */
  public List Ă() {
    return toList();
  }

  /**
   * Returns the number of points, like {@link #size()}.
   */
  public int Ċ() {
    return size();
  }

  /**
   * Returns the first point, like {@link #first()}.
   */
  public O Č() {
    return first();
  }

  /**
   * Returns the last point, like {@link #last()}.
   */
  public O ĉ() {
    return last();
  }

  /**
   * Returns the points as an array, like {@link #toArray()}.
   */
  public O[] Ć() {
    return toArray();
  }

  public String toString() {
    StringBuffer result = new StringBuffer();
    result.append("YPointPath:\n");
    for(y.A.I c = cursor(); c.ă(); c.Ă()) {
      O p = (O) c.Ą();
      result.append (p.toString()+"\n");
      if(O.flag != 0) {
        break;
      }
    }
    return result.toString();
  }
  
  /**
   * Calculates the length of this path.
   */
  public double length() {
    if(points.size() > 1) {      
      double len = 0;
      O curPoint = (O) points.Ƌ();
      for(y.A.P c = points.getFirst().getNext(); c != null; c = c.getNext()) {
        O nextPoint = (O) c.getInfo();
        len += O.distance(curPoint, nextPoint);
        curPoint = nextPoint;
        if(O.flag != 0) {
          break;
        }
      }
      return len;
    } else {
      return 0.0;
    }
  }

  
  static class PointCursor implements T {
    y.A.I cursor;
    PointCursor(y.A.I cursor) {
      this.cursor = cursor;
    }

    public boolean ă() {
      return cursor.ă();
    }

    public void Ă() {
      cursor.Ă();
    }

    public void ć() {
      cursor.ć();
    }

    public void ą() {
      cursor.ą();
    }
    
    public void ā() {
      cursor.ā();
    }

    public Object Ą() {
      return cursor.Ą();
    }

    public int Ć() {
      return cursor.Ć();
    }

    public O ę() {
      return (O)cursor.Ą();
    }
  }

  static class SegmentIterator implements G {
    T source;
    O previous = null;

    SegmentIterator(T source) {
      this.source = source;
      if(source.ă()) {
        previous = source.ę();
        source.Ă();
      }
    }

    public boolean ă() {
      return source.ă();
    }

    public void Ă() {
      previous = source.ę();
      source.Ă();
    }

    public void ć() {
      throw new UnsupportedOperationException();
    }

    public void ą() {
      try {
        source.ą();
        if(source.ă()) {
          previous = source.ę();
          source.Ă();
        }
      } catch(UnsupportedOperationException e) {
        throw e;
      }
    }
    
    public void ā() {
      try {
        source.ā();
        source.ć();
        if(source.ă()) {
          previous = source.ę();
          source.Ă();
        }
      } catch(UnsupportedOperationException e) {
        throw e;
      }
    }

    public Object Ą() {
      return Ę();
    }

    public I Ę() {
      O v = source.ę();
      try {
        if(previous == null || v == null) {
          throw new NullPointerException();
        }
      } catch(UnsupportedOperationException e) {
        throw e;
      }
      
      return new I(previous, v);
    }

    public int Ć() {
      try {
        if(source.Ć() < 2) {
          return 0;
        }
      } catch(UnsupportedOperationException e) {
        throw e;
      }

      return source.Ć() - 1;
    }
  }
}

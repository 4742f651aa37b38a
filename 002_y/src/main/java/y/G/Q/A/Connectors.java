/*
 * Provides yA and nA implementations that hold one edge's two ends: an SA value, two doubles, an
 * int index, a byte code, end data, w constraints, collections and a reversal flag. Base and
 * Connector store these values, and the reversal flag swaps which stored end each getter reports.
 * The Delegating, FlagDelegate and EdgeDelegate types forward reads to another nA and replace
 * single values. Wrapper and its subclasses expose one end of a wrapped nA, sometimes mirrored.
 * Setting a constraint through ā(boolean, w) returns a new copy in some types and updates the
 * object in place in others. ReversedEdge and ReversedEdgeWithGroups also rewrite their group data
 * through o whenever the reversal flag changes.
 */
package y.G.Q.A;

import java.util.Collection;
import y.A.J;
import y.A.V;
import y.E.o;
import y.G.w;

/**
 * Only holds the nested types; the private constructor keeps it from being instantiated.
 */
class Connectors {
   private Connectors() {
   }

   // Stores the data of both ends; a reversed connector reports them swapped.
   static class Base implements yA {
      /**
       * sa, both doubles and the index are final and are copied as they stand into every copy that
       * ā(boolean, w) builds.
       */
      final SA sa;
      final double distance;
      final double weight;
      final int index;
      Object dataA;
      Object dataB;
      boolean reversed;
      /**
       * Kept apart from reversed: ā() reads it, ă() falls back on it, and each copy built by
       * ā(boolean, w) here carries it over.
       */
      boolean flag;

      public void ā(boolean flag) {
         this.flag = flag;
      }

      public boolean ā() {
         return this.flag;
      }

      /**
       * distance comes second and weight fifth in the parameter list; reversed and flag start
       * false.
       */
      Base(SA sa, double distance, Object dataA, Object dataB, double weight, int index) {
         this.sa = sa;
         this.dataA = dataA;
         this.dataB = dataB;
         this.distance = distance;
         this.weight = weight;
         this.index = index;
      }

      public double ď() {
         return this.distance;
      }

      public int đ() {
         return this.index;
      }

      public double Ď() {
         return this.weight;
      }

      public SA Đ() {
         return this.sa;
      }

      /**
       * Base has no edge, constraints or collections of its own, so these getters return null;
       * Connector overrides them and EdgeFromConnector overrides ć().
       */
      public J ć() {
         return null;
      }

      public V ą() {
         return null;
      }

      public Object Ċ() {
         return null;
      }

      /**
       * Example: dataA=X and dataB=Y give ē()=X and Ă()=Y; after Ă(true), ē()=Y and Ă()=X.
       */
      public Object ē() {
         return this.reversed ? this.dataB : this.dataA;
      }

      public Object Ă() {
         return this.reversed ? this.dataA : this.dataB;
      }

      public Object Č() {
         return null;
      }

      public Object ĉ() {
         return null;
      }

      /**
       * Plain connectors report byte code 0; ByteOverride, GroupConnector, Constant and
       * EdgeDelegate report 4, 3, 6 and 7.
       */
      public byte Ē() {
         return 0;
      }

      public boolean Ć() {
         return this.reversed;
      }

      public void Ă(boolean reversed) {
         this.reversed = reversed;
      }

      public w Ą() {
         return null;
      }

      public Collection Ĉ() {
         return null;
      }

      public w č() {
         return null;
      }

      public Collection ċ() {
         return null;
      }

      /**
       * With no constraints to decide on, ă() reports the stored flag; Connector checks its
       * constraints first.
       */
      public boolean ă() {
         return this.ā();
      }

      /**
       * Builds a Connector copy that carries constraint at the end chosen by source (true for the
       * end reported by Ą(), false for the end reported by č()) and null at the other end. Base's
       * own ċ() and Ĉ() are null, so a copy made from a plain Base gets no collections.
       */
      public nA ā(boolean source, w constraint) {
         Connectors.Connector connector;
         if (this.Ć()) {
            // For a reversed source, the copy stores the ends in swapped order and is then marked
            // reversed, so its getters swap them back. Example: ē()=X and Ă()=Y give stored
            // dataA=Y and dataB=X, and the copy's ē() is X again. With source true, the constraint
            // lands in the second stored slot, which the reversed copy's Ą() reports.
            connector = new Connectors.Connector(this.ć(), this.Đ(), source ? null : constraint, this.ċ(), source ? constraint : null, this.Ĉ(), this.Ă(), this.ē(), this.ď(), this.Ď(), this.đ());
            connector.Ă(true);
            // When d.ヽ is 0, the reversed copy is returned with the flag copied; otherwise control
            // falls through to the unreversed copy built below.
            if (d.ヽ == 0) {
               connector.ā(this.ā());
               return connector;
            }
         }

         // Unreversed case: constraints, collections and data keep their reported order.
         connector = new Connectors.Connector(this.ć(), this.Đ(), source ? constraint : null, this.Ĉ(), source ? null : constraint, this.ċ(), this.ē(), this.Ă(), this.ď(), this.Ď(), this.đ());
         connector.ā(this.ā());
         return connector;
      }
   }

   static class Connector extends Base {
      /**
       * Stored in construction order like dataA and dataB; Ą()/č() and Ĉ()/ċ() swap them while
       * reversed is set.
       */
      y.G.w firstConstraint;
      y.G.w secondConstraint;
      Collection collectionA;
      Collection collectionB;
      J edge;

      Connector(J edge, SA sa, y.G.w firstConstraint, Collection collectionA, y.G.w secondConstraint, Collection collectionB, Object dataA, Object dataB, double distance, double weight, int index) {
         super(sa, distance, dataA, dataB, weight, index);
         this.edge = edge;
         this.collectionB = collectionB;
         this.collectionA = collectionA;
         this.firstConstraint = firstConstraint;
         this.secondConstraint = secondConstraint;
      }

      public J ć() {
         return this.edge;
      }

      /**
       * Reversal swaps constraints, collections and Base's data together, so a reversed Connector
       * reports its second stored end as first everywhere.
       */
      public w Ą() {
         return this.reversed ? this.secondConstraint : this.firstConstraint;
      }

      public Collection Ĉ() {
         return this.reversed ? this.collectionB : this.collectionA;
      }

      public w č() {
         return this.reversed ? this.firstConstraint : this.secondConstraint;
      }

      public Collection ċ() {
         return this.reversed ? this.collectionA : this.collectionB;
      }

      /**
       * Checks the first reported constraint and then the second. On each end, ਘ() is tested
       * before ਗ(): ਘ() gives true and ਗ() gives false, so the first end decides before the second
       * is looked at. If neither end decides, or both are null, the stored flag from ā() is
       * returned.
       */
      public boolean ă() {
         w first = this.Ą();
         w second = this.č();
         if (first != null) {
            if (first.ਘ()) {
               return true;
            }

            if (first.ਗ()) {
               return false;
            }
         }

         if (second != null) {
            if (second.ਘ()) {
               return true;
            }

            if (second.ਗ()) {
               return false;
            }
         }

         return this.ā();
      }

      /**
       * Unlike Base, this updates the connector in place and returns it. Source true writes the
       * constraint to the stored slot that Ą() currently reads, and source false to the slot č()
       * reads, so the other end's constraint is kept. When d.ヽ is not 0, each branch falls through
       * and the later assignments also run.
       */
      public nA ā(boolean source, w constraint) {
         if (source) {
            if (this.reversed) {
               this.secondConstraint = constraint;
               if (d.ヽ == 0) {
                  return this;
               }
            }

            this.firstConstraint = constraint;
            if (d.ヽ == 0) {
               return this;
            }
         }

         if (this.reversed) {
            this.firstConstraint = constraint;
            if (d.ヽ == 0) {
               return this;
            }
         }

         this.secondConstraint = constraint;
         return this;
      }

      /**
       * These setters write the stored slot directly, whatever the reversal state, so while
       * reversed is set, setCollectionA changes what ċ() reports.
       */
      void setCollectionA(Collection collectionA) {
         this.collectionA = collectionA;
      }

      void setCollectionB(Collection collectionB) {
         this.collectionB = collectionB;
      }
   }

   /**
    * Copies a connector's values into a Base under a different edge; constraints and collections
    * are not copied, so Base's getters report null for them.
    */
   static class EdgeFromConnector extends Base {
      private final J edge;

      /**
       * Reads sa, both doubles, the data and the index through connector's getters, then takes
       * over its reversal flag; the flag behind ā() is not copied and starts false.
       */
      EdgeFromConnector(J edge, nA connector) {
         super(connector.Đ(), connector.ď(), connector.ē(), connector.Ă(), connector.Ď(), connector.đ());
         this.edge = edge;
         this.Ă(connector.Ć());
      }

      public J ć() {
         return this.edge;
      }
   }

   /**
    * Forwards every read to delegate except ă(), which returns the flag fixed at construction
    * without consulting any constraint.
    */
   static class FlagDelegate implements yA {
      private final nA delegate;
      private final boolean flag;

      FlagDelegate(nA delegate, boolean flag) {
         this.delegate = delegate;
         this.flag = flag;
      }

      public double ď() {
         return this.delegate.ď();
      }

      public int đ() {
         return this.delegate.đ();
      }

      public double Ď() {
         return this.delegate.Ď();
      }

      public byte Ē() {
         return this.delegate.Ē();
      }

      public V ą() {
         return this.delegate.ą();
      }

      public J ć() {
         return this.delegate.ć();
      }

      public w Ą() {
         return this.delegate.Ą();
      }

      public Collection Ĉ() {
         return this.delegate.Ĉ();
      }

      public w č() {
         return this.delegate.č();
      }

      public Collection ċ() {
         return this.delegate.ċ();
      }

      public Object ē() {
         return this.delegate.ē();
      }

      public Object Ă() {
         return this.delegate.Ă();
      }

      public Object Č() {
         return this.delegate.Č();
      }

      public Object ĉ() {
         return this.delegate.ĉ();
      }

      public Object Ċ() {
         return this.delegate.Ċ();
      }

      public boolean Ć() {
         return this.delegate.Ć();
      }

      public boolean ă() {
         return this.flag;
      }

      public SA Đ() {
         return this.delegate.Đ();
      }

      public void ā(boolean flag) {
         this.delegate.ā(flag);
      }

      public boolean ā() {
         return this.delegate.ā();
      }

      /**
       * Reversal and constraint changes are passed on only when the delegate is also a yA;
       * otherwise Ă does nothing and ā(boolean, w) returns null.
       */
      public void Ă(boolean reversed) {
         if (this.delegate instanceof yA) {
            ((yA)this.delegate).Ă(reversed);
         }

      }

      /**
       * The result is the delegate's own return value, so it no longer carries this wrapper's
       * fixed ă() value.
       */
      public nA ā(boolean source, w constraint) {
         if (this.delegate instanceof yA) {
            return ((yA)this.delegate).ā(source, constraint);
         } else {
            return null;
         }
      }
   }

   /**
    * Replaces only ď(); every other value comes from Delegating.
    */
   static class SecondDoubleOverride extends Connectors.Delegating {
      private final double value;

      SecondDoubleOverride(nA delegate, double value) {
         super(delegate);
         this.value = value;
      }

      public double ď() {
         return this.value;
      }
   }

   /**
    * Replaces only đ(); every other value comes from Delegating.
    */
   static class IntOverride extends Connectors.Delegating {
      private final int index;

      IntOverride(nA delegate, int index) {
         super(delegate);
         this.index = index;
      }

      public int đ() {
         return this.index;
      }
   }

   static class BasicEdge extends Connectors.ReversedEdge {
      BasicEdge(SA sa, Object firstData, Object secondData) {
         // Through ReversedEdge into Base's (sa, distance, dataA, dataB, weight, index) order,
         // this gives no end data, ď()=0.0, Ď()=1.0 and đ()=100.
         super(sa, firstData, secondData, null, null, 0.0D, 1.0D, 100);
      }
   }

   /**
    * Replaces only Ď(); every other value comes from Delegating.
    */
   static class DoubleOverride extends Connectors.Delegating {
      private final double value;

      DoubleOverride(nA delegate, double value) {
         super(delegate);
         this.value = value;
      }

      public double Ď() {
         return this.value;
      }
   }

   static class ByteOverride extends Connectors.Delegating {
      ByteOverride(yA delegate) {
         super(delegate);
      }

      /**
       * Reports 4 whatever the delegate reports.
       */
      public byte Ē() {
         return 4;
      }
   }

   // Forwards everything to the wrapped connector; setting a constraint replaces the wrapped one.
   abstract static class Delegating implements yA {
      /**
       * Not final, because ā(boolean, w) replaces it with the connector the old delegate returns,
       * while a subclass's override value stays in place.
       */
      private nA delegate;

      Delegating(nA delegate) {
         this.delegate = delegate;
      }

      public double ď() {
         return this.delegate.ď();
      }

      public int đ() {
         return this.delegate.đ();
      }

      public double Ď() {
         return this.delegate.Ď();
      }

      public SA Đ() {
         return this.delegate.Đ();
      }

      public byte Ē() {
         return this.delegate.Ē();
      }

      public V ą() {
         return this.delegate.ą();
      }

      public J ć() {
         return this.delegate.ć();
      }

      public w Ą() {
         return this.delegate.Ą();
      }

      public Collection Ĉ() {
         return this.delegate.Ĉ();
      }

      public w č() {
         return this.delegate.č();
      }

      public Collection ċ() {
         return this.delegate.ċ();
      }

      public Object Č() {
         return this.delegate.Č();
      }

      public Object ĉ() {
         return this.delegate.ĉ();
      }

      public Object ē() {
         return this.delegate.ē();
      }

      public Object Ă() {
         return this.delegate.Ă();
      }

      public Object Ċ() {
         return this.delegate.Ċ();
      }

      public boolean Ć() {
         return this.delegate.Ć();
      }

      public boolean ă() {
         return this.delegate.ă();
      }

      public void ā(boolean flag) {
         this.delegate.ā(flag);
      }

      public boolean ā() {
         return this.delegate.ā();
      }

      public void Ă(boolean reversed) {
         if (this.delegate instanceof yA) {
            ((yA)this.delegate).Ă(reversed);
         }

      }

      /**
       * Returns this wrapper rather than the new copy, so a subclass override such as a fixed ď()
       * keeps applying; a delegate that is not a yA is kept unchanged.
       */
      public nA ā(boolean source, w constraint) {
         if (this.delegate instanceof yA) {
            this.delegate = ((yA)this.delegate).ā(source, constraint);
         }

         return this;
      }
   }

   /**
    * Shows the wrapped connector's first end (constraint, collection, data and Č) plus Ċ; the
    * second-end getters stay null from Wrapper.
    */
   static class RightDirected extends Connectors.Wrapper {
      RightDirected(J edge, nA delegate) {
         super(edge, delegate);
      }

      public w Ą() {
         return this.delegate.Ą();
      }

      public Collection Ĉ() {
         return this.delegate.Ĉ();
      }

      public Object Ċ() {
         return this.delegate.Ċ();
      }

      public Object Č() {
         return this.delegate.Č();
      }

      public Object ē() {
         return this.delegate.ē();
      }

      /**
       * Decides only on the shown first constraint: ਘ() gives true, ਗ() gives false, and otherwise
       * the delegate's flag is returned through ā().
       */
      public boolean ă() {
         w constraint = this.delegate.Ą();
         if (constraint != null) {
            if (constraint.ਘ()) {
               return true;
            }

            if (constraint.ਗ()) {
               return false;
            }
         }

         return this.ā();
      }
   }

   /**
    * Mirrors RightDirected for the second end: č, ċ, ĉ, Ă and Ċ are forwarded, and the first-end
    * getters stay null.
    */
   static class LeftDirected extends Connectors.Wrapper {
      LeftDirected(J edge, nA delegate) {
         super(edge, delegate);
      }

      public w č() {
         return this.delegate.č();
      }

      public Collection ċ() {
         return this.delegate.ċ();
      }

      public Object Ċ() {
         return this.delegate.Ċ();
      }

      public Object ĉ() {
         return this.delegate.ĉ();
      }

      public Object Ă() {
         return this.delegate.Ă();
      }

      public boolean ă() {
         w constraint = this.delegate.č();
         if (constraint != null) {
            if (constraint.ਘ()) {
               return true;
            }

            if (constraint.ਗ()) {
               return false;
            }
         }

         return this.ā();
      }
   }

   /**
    * Shows the delegate's second end in the first-end getters and inverts the reversal flag.
    * Example: delegate č()=C2 and Ă()=Y give Ą()=C2 and ē()=Y.
    */
   static class NegatedRight extends Connectors.Wrapper {
      NegatedRight(J edge, nA delegate) {
         super(edge, delegate);
      }

      public w Ą() {
         return this.delegate.č();
      }

      public Collection Ĉ() {
         return this.delegate.ċ();
      }

      public Object Ċ() {
         return this.delegate.Ċ();
      }

      public Object Č() {
         return this.delegate.ĉ();
      }

      public Object ē() {
         return this.delegate.Ă();
      }

      /**
       * Tests the delegate's č(), which is the constraint this wrapper reports as Ą().
       */
      public boolean ă() {
         w constraint = this.delegate.č();
         if (constraint != null) {
            if (constraint.ਘ()) {
               return true;
            }

            if (constraint.ਗ()) {
               return false;
            }
         }

         return this.ā();
      }

      /**
       * Inverted, so a delegate whose Ć() is false reads as reversed here.
       */
      public boolean Ć() {
         return !this.delegate.Ć();
      }
   }

   /**
    * Mirrors NegatedRight: the delegate's first end appears in the second-end getters, and ă()
    * tests the delegate's Ą().
    */
   static class NegatedLeft extends Connectors.Wrapper {
      NegatedLeft(J edge, nA delegate) {
         super(edge, delegate);
      }

      public w č() {
         return this.delegate.Ą();
      }

      public Collection ċ() {
         return this.delegate.Ĉ();
      }

      public Object Ċ() {
         return this.delegate.Ċ();
      }

      public Object ĉ() {
         return this.delegate.Č();
      }

      public Object Ă() {
         return this.delegate.ē();
      }

      public boolean Ć() {
         return !this.delegate.Ć();
      }

      public boolean ă() {
         w constraint = this.delegate.Ą();
         if (constraint != null) {
            if (constraint.ਘ()) {
               return true;
            }

            if (constraint.ਗ()) {
               return false;
            }
         }

         return this.ā();
      }
   }

   // Shows the wrapped first end either as first or, when reversed against the wrapped connector, as second end.
   static class RightReversible extends Connectors.RightDirected {
      /**
       * These shadow Wrapper's edge, and reversed is this view's own flag rather than the
       * delegate's.
       */
      private final J edge;
      private boolean reversed;

      RightReversible(J edge, nA delegate) {
         super(edge, delegate);
         this.edge = edge;
         // Calls the overridden Ă(boolean), so Wrapper's version, which throws, is not reached;
         // the view starts with the delegate's flag.
         this.Ă(delegate.Ć());
      }

      public J ć() {
         return this.edge;
      }

      public boolean Ć() {
         return this.reversed;
      }

      public void Ă(boolean reversed) {
         this.reversed = reversed;
      }

      /**
       * The condition reversed && !delegate.Ć() holds only when this view is reversed and the
       * wrapped connector is not. Example: with the delegate unreversed and Ą()=C, after Ă(true)
       * this Ą() is null and č() is C; if the delegate is reversed too, Ą() stays C.
       */
      public w Ą() {
         if (this.reversed && !this.delegate.Ć()) {
            return null;
         } else {
            return this.delegate.Ą();
         }
      }

      public w č() {
         if (this.reversed && !this.delegate.Ć()) {
            return this.delegate.Ą();
         } else {
            return null;
         }
      }

      public Object ē() {
         if (this.reversed && !this.delegate.Ć()) {
            return null;
         } else {
            return this.delegate.ē();
         }
      }

      public Object Ă() {
         if (this.reversed && !this.delegate.Ć()) {
            return this.delegate.ē();
         } else {
            return null;
         }
      }

      public Collection Ĉ() {
         if (this.reversed && !this.delegate.Ć()) {
            return null;
         } else {
            return this.delegate.Ĉ();
         }
      }

      public Collection ċ() {
         if (this.reversed && !this.delegate.Ć()) {
            return this.delegate.Ĉ();
         } else {
            return null;
         }
      }

      /**
       * Builds a fresh Connector with the new constraint at the chosen end and this view's current
       * constraint at the other end. It follows the same stored-order rules as Base.ā. Data and
       * collections come from this view's getters, so the hidden end stays null in the copy.
       */
      public nA ā(boolean source, w constraint) {
         w first = source ? constraint : this.Ą();
         w second = source ? this.č() : constraint;
         Connectors.Connector connector;
         if (this.Ć()) {
            connector = new Connectors.Connector(this.ć(), this.Đ(), second, this.ċ(), first, this.Ĉ(), this.Ă(), this.ē(), this.ď(), this.Ď(), this.đ());
            connector.Ă(true);
            if (d.ヽ == 0) {
               connector.ā(this.ā());
               return connector;
            }
         }

         connector = new Connectors.Connector(this.ć(), this.Đ(), first, this.Ĉ(), second, this.ċ(), this.ē(), this.Ă(), this.ď(), this.Ď(), this.đ());
         connector.ā(this.ā());
         return connector;
      }
   }

   // Shows the wrapped second end either as second or, when reversed against the wrapped connector, as first end.
   static class LeftReversible extends Connectors.LeftDirected {
      private final J edge;
      private boolean reversed;

      LeftReversible(J edge, nA delegate) {
         super(edge, delegate);
         this.edge = edge;
         this.Ă(delegate.Ć());
      }

      public J ć() {
         return this.edge;
      }

      public boolean Ć() {
         return this.reversed;
      }

      public void Ă(boolean reversed) {
         this.reversed = reversed;
      }

      /**
       * Mirror of RightReversible: the delegate's second end moves to the first-end getters only
       * when this view is reversed and the delegate is not.
       */
      public w č() {
         if (this.reversed && !this.delegate.Ć()) {
            return null;
         } else {
            return this.delegate.č();
         }
      }

      public w Ą() {
         if (this.reversed && !this.delegate.Ć()) {
            return this.delegate.č();
         } else {
            return null;
         }
      }

      public Object ē() {
         if (this.reversed && !this.delegate.Ć()) {
            return this.delegate.Ă();
         } else {
            return null;
         }
      }

      public Object Ă() {
         if (this.reversed && !this.delegate.Ć()) {
            return null;
         } else {
            return this.delegate.Ă();
         }
      }

      public Collection ċ() {
         if (this.reversed && !this.delegate.Ć()) {
            return null;
         } else {
            return this.delegate.ċ();
         }
      }

      public Collection Ĉ() {
         if (this.reversed && !this.delegate.Ć()) {
            return this.delegate.ċ();
         } else {
            return null;
         }
      }

      /**
       * Same copy construction as RightReversible.ā, applied to the second end that this view
       * shows.
       */
      public nA ā(boolean source, w constraint) {
         w first = source ? constraint : this.Ą();
         w second = source ? this.č() : constraint;
         Connectors.Connector connector;
         if (this.Ć()) {
            connector = new Connectors.Connector(this.ć(), this.Đ(), second, this.ċ(), first, this.Ĉ(), this.Ă(), this.ē(), this.ď(), this.Ď(), this.đ());
            connector.Ă(true);
            if (d.ヽ == 0) {
               connector.ā(this.ā());
               return connector;
            }
         }

         connector = new Connectors.Connector(this.ć(), this.Đ(), first, this.Ĉ(), second, this.ċ(), this.ē(), this.Ă(), this.ď(), this.Ď(), this.đ());
         connector.ā(this.ā());
         return connector;
      }
   }

   /**
    * A fixed connector with no edge, data, sa or collections: only Ď() varies, ď() and đ() are 0,
    * and Ć() and ă() are false.
    */
   static class Constant implements yA {
      private static final w FIRST_CONSTRAINT;
      private static final w SECOND_CONSTRAINT;
      private final double value;

      Constant(double value) {
         this.value = value;
      }

      public byte Ē() {
         return 6;
      }

      public double ď() {
         return 0.0D;
      }

      public int đ() {
         return 0;
      }

      public double Ď() {
         return this.value;
      }

      public V ą() {
         return null;
      }

      public J ć() {
         return null;
      }

      public w Ą() {
         return FIRST_CONSTRAINT;
      }

      public Collection Ĉ() {
         return null;
      }

      public w č() {
         return SECOND_CONSTRAINT;
      }

      public Collection ċ() {
         return null;
      }

      public Object Č() {
         return null;
      }

      public Object ĉ() {
         return null;
      }

      public Object ē() {
         return null;
      }

      public Object Ă() {
         return null;
      }

      public Object Ċ() {
         return null;
      }

      public boolean Ć() {
         return false;
      }

      public boolean ă() {
         return false;
      }

      public SA Đ() {
         return null;
      }

      /**
       * Setters do nothing and ā(boolean, w) returns this unchanged, so a Constant's constraints
       * cannot be replaced.
       */
      public void ā(boolean flag) {
      }

      public boolean ā() {
         return false;
      }

      public void Ă(boolean reversed) {
      }

      public nA ā(boolean source, w constraint) {
         return this;
      }

      static {
         // Built once in the static initializer and shared by every Constant, so Ą() and č()
         // return the same instances each time.
         FIRST_CONSTRAINT = w.Ő((byte)2);
         SECOND_CONSTRAINT = w.Ő((byte)1);
      }
   }

   static class ReversedEdgeWithGroups extends Connectors.Connector {
      Object firstData;
      Object secondData;
      /**
       * When true, each reversal change rewrites the group data through o; when false, the two
       * values are only swapped.
       */
      boolean swapData;

      /**
       * Sets swapData true and leaves reversed false.
       */
      ReversedEdgeWithGroups(J edge, SA sa, Object firstData, Object secondData, y.G.w firstConstraint, Collection collectionA, y.G.w secondConstraint, Collection collectionB, Object dataA, Object dataB, double distance, double weight, int index) {
         super(edge, sa, firstConstraint, collectionA, secondConstraint, collectionB, dataA, dataB, distance, weight, index);
         this.swapData = true;
         this.firstData = firstData;
         this.secondData = secondData;
      }

      /**
       * Assigns reversed directly instead of calling Ă(boolean), so no prefix is added or removed
       * at construction; swapData is set true and then overwritten by the argument.
       */
      ReversedEdgeWithGroups(J edge, SA sa, Object firstData, Object secondData, y.G.w firstConstraint, Collection collectionA, y.G.w secondConstraint, Collection collectionB, Object dataA, Object dataB, double distance, double weight, int index, boolean swapData, boolean reversed) {
         super(edge, sa, firstConstraint, collectionA, secondConstraint, collectionB, dataA, dataB, distance, weight, index);
         this.swapData = true;
         this.firstData = firstData;
         this.secondData = secondData;
         this.swapData = swapData;
         this.reversed = reversed;
      }

      public Object Č() {
         return this.firstData;
      }

      public Object ĉ() {
         return this.secondData;
      }

      // Swaps the group data; the reversed-edge group prefix is added on reversing and removed again on restoring.
      public void Ă(boolean reversed) {
         // Acts only when the flag actually changes, so repeated calls with the same value leave
         // the group data alone.
         int mode = d.ヽ;
         if (this.reversed != reversed) {
            Object previousFirst;
            // Leaving the reversed state with swapData: each side takes field ā of the opposite
            // side's o, and null stays null. Example: firstData=A and secondData=B become B.ā and
            // A.ā.
            if (this.reversed) {
               previousFirst = this.firstData;
               if (this.swapData) {
                  this.firstData = this.secondData != null ? ((o)this.secondData).ā : null;
                  this.secondData = previousFirst != null ? ((o)previousFirst).ā : null;
                  if (mode != 0) {
                     this.firstData = this.secondData;
                     this.secondData = previousFirst;
                  }
               } else {
                  this.firstData = this.secondData;
                  this.secondData = previousFirst;
               }

               // With mode 0, the leaving branch ends here after clearing the flag in Connector
               // and Base.
               if (mode == 0) {
                  super.Ă(reversed);
                  return;
               }
            }

            // Entering the reversed state with swapData: each side becomes o.ā applied to the
            // reversed-edge group prefix key and the opposite side's data, and null stays null.
            // Example: firstData=A and secondData=B become o.ā(key, B) and o.ā(key, A).
            previousFirst = this.firstData;
            if (this.swapData) {
               this.firstData = this.secondData != null ? o.ā("HierarchicLayouter.REVERSED_EDGE_GROUP_PREFIX", this.secondData) : null;
               this.secondData = previousFirst != null ? o.ā("HierarchicLayouter.REVERSED_EDGE_GROUP_PREFIX", previousFirst) : null;
               if (mode != 0) {
                  this.firstData = this.secondData;
                  this.secondData = previousFirst;
               }
            } else {
               this.firstData = this.secondData;
               this.secondData = previousFirst;
            }
         }

         // Base's flag is updated only after the data are rewritten, so constraints, end data and
         // group data switch in the same call.
         super.Ă(reversed);
      }

      /**
       * Same in-place update as Connector.ā, with d.ヽ read once into mode.
       */
      public nA ā(boolean source, y.G.w constraint) {
         int mode = d.ヽ;
         if (source) {
            if (this.reversed) {
               this.secondConstraint = constraint;
               if (mode == 0) {
                  return this;
               }
            }

            this.firstConstraint = constraint;
            if (mode == 0) {
               return this;
            }
         }

         if (this.reversed) {
            this.firstConstraint = constraint;
            if (mode == 0) {
               return this;
            }
         }

         this.secondConstraint = constraint;
         return this;
      }
   }

   /**
    * A Base that also carries group data, reported by Č() and ĉ(), and rewrites it on each
    * reversal change; it has no constraints or collections of its own.
    */
   static class ReversedEdge extends Connectors.Base {
      Object firstData;
      Object secondData;

      ReversedEdge(SA sa, Object firstData, Object secondData, Object dataA, Object dataB, double distance, double weight, int index) {
         super(sa, distance, dataA, dataB, weight, index);
         this.firstData = firstData;
         this.secondData = secondData;
      }

      public Object Č() {
         return this.firstData;
      }

      public Object ĉ() {
         return this.secondData;
      }

      /**
       * Leaving the reversed state takes field ā of each o and puts it on the opposite side.
       * Entering it wraps the opposite side through o.ā with the reversed-edge group prefix key.
       * Example: entering with firstData=A and secondData=B gives o.ā(key, B) and o.ā(key, A).
       */
      public void Ă(boolean reversed) {
         if (this.reversed != reversed) {
            Object previousFirst;
            if (this.reversed) {
               previousFirst = this.firstData;
               this.firstData = this.secondData != null ? ((o)this.secondData).ā : null;
               this.secondData = previousFirst != null ? ((o)previousFirst).ā : null;
               if (d.ヽ != 0) {
                  previousFirst = this.firstData;
                  this.firstData = this.secondData != null ? o.ā("HierarchicLayouter.REVERSED_EDGE_GROUP_PREFIX", this.secondData) : null;
                  this.secondData = previousFirst != null ? o.ā("HierarchicLayouter.REVERSED_EDGE_GROUP_PREFIX", previousFirst) : null;
               }
            } else {
               previousFirst = this.firstData;
               this.firstData = this.secondData != null ? o.ā("HierarchicLayouter.REVERSED_EDGE_GROUP_PREFIX", this.secondData) : null;
               this.secondData = previousFirst != null ? o.ā("HierarchicLayouter.REVERSED_EDGE_GROUP_PREFIX", previousFirst) : null;
            }
         }

         super.Ă(reversed);
      }

      /**
       * Returns a ReversedEdgeWithGroups copy with swapData true that keeps this edge's group data
       * and places the constraint at the chosen end. This type's own constraint getters return
       * null, so the other end gets no constraint.
       */
      public nA ā(boolean source, w constraint) {
         Connectors.ReversedEdgeWithGroups connector;
         // For a reversed edge the ends are passed in stored order and the group data as it stands;
         // the copy is built already reversed, so Ă(true) does not swap its group data again.
         if (this.Ć()) {
            connector = new Connectors.ReversedEdgeWithGroups(this.ć(), this.Đ(), this.Č(), this.ĉ(), source ? null : constraint, this.Ĉ(), source ? constraint : null, this.ċ(), this.Ă(), this.ē(), this.ď(), this.Ď(), this.đ(), true, true);
            connector.Ă(true);
            if (d.ヽ == 0) {
               connector.ā(this.ā());
               return connector;
            }
         }

         // The unreversed copy uses the shorter constructor, which sets swapData true and leaves
         // reversed false, so the group data are copied as they stand.
         connector = new Connectors.ReversedEdgeWithGroups(this.ć(), this.Đ(), this.Č(), this.ĉ(), source ? constraint : null, this.Ĉ(), source ? null : constraint, this.ċ(), this.ē(), this.Ă(), this.ď(), this.Ď(), this.đ());
         connector.ā(this.ā());
         return connector;
      }
   }

   /**
    * A fixed connector between two group data values with separate edge data: it has no
    * constraints or collections, reports byte code 3, and Ć() is false.
    */
   static class GroupConnector implements yA {
      private Object firstData;
      private Object secondData;
      private J edge;
      private SA sa;
      private double distance;
      private double weight;
      private int index;
      private Object firstEdgeData;
      private Object secondEdgeData;

      GroupConnector(Object firstData, Object secondData, Object firstEdgeData, Object secondEdgeData, J edge, SA sa, double distance, double weight, int index) {
         this.sa = sa;
         this.firstData = firstData;
         this.secondData = secondData;
         this.firstEdgeData = firstEdgeData;
         this.secondEdgeData = secondEdgeData;
         this.edge = edge;
         this.distance = distance;
         this.weight = weight;
         this.index = index;
      }

      public double ď() {
         return this.distance;
      }

      public int đ() {
         return this.index;
      }

      public double Ď() {
         return this.weight;
      }

      public SA Đ() {
         return this.sa;
      }

      public J ć() {
         return this.edge;
      }

      public V ą() {
         return null;
      }

      public Object Ċ() {
         return null;
      }

      public w Ą() {
         return null;
      }

      public Collection Ĉ() {
         return null;
      }

      public Object Č() {
         return this.firstData;
      }

      public Object ē() {
         return this.firstEdgeData;
      }

      public Object Ă() {
         return this.secondEdgeData;
      }

      public w č() {
         return null;
      }

      public Collection ċ() {
         return null;
      }

      public Object ĉ() {
         return this.secondData;
      }

      public byte Ē() {
         return 3;
      }

      public boolean Ć() {
         return false;
      }

      /**
       * Reversal is refused with UnsupportedOperationException, and so is ā(boolean, w).
       */
      public void Ă(boolean reversed) {
         throw new UnsupportedOperationException();
      }

      public boolean ă() {
         return this.ā();
      }

      public nA ā(boolean source, w constraint) {
         throw new UnsupportedOperationException("group node connector may not have portconstraints");
      }

      /**
       * The flag cannot be set and ā() is false, so ă() is false too.
       */
      public void ā(boolean flag) {
      }

      public boolean ā() {
         return false;
      }
   }

   /**
    * Implements only nA and forwards everything to delegate except ć(), which reports its own
    * edge, and Ē(), fixed at 7; neither field is final.
    */
   static class EdgeDelegate implements nA {
      J edge;
      nA delegate;

      EdgeDelegate(J edge, nA delegate) {
         this.edge = edge;
         this.delegate = delegate;
      }

      public double ď() {
         return this.delegate.ď();
      }

      public int đ() {
         return this.delegate.đ();
      }

      public double Ď() {
         return this.delegate.Ď();
      }

      public byte Ē() {
         return 7;
      }

      public V ą() {
         return this.delegate.ą();
      }

      public J ć() {
         return this.edge;
      }

      public w Ą() {
         return this.delegate.Ą();
      }

      public Object ē() {
         return this.delegate.ē();
      }

      public Object Ă() {
         return this.delegate.Ă();
      }

      public Collection Ĉ() {
         return this.delegate.Ĉ();
      }

      public w č() {
         return this.delegate.č();
      }

      public Collection ċ() {
         return this.delegate.ċ();
      }

      public Object Č() {
         return this.delegate.Č();
      }

      public Object ĉ() {
         return this.delegate.ĉ();
      }

      public Object Ċ() {
         return this.delegate.Ċ();
      }

      public boolean Ć() {
         return this.delegate.Ć();
      }

      public boolean ă() {
         return this.delegate.ă();
      }

      public SA Đ() {
         return this.delegate.Đ();
      }

      public void ā(boolean flag) {
         this.delegate.ā(flag);
      }

      public boolean ā() {
         return this.delegate.ā();
      }
   }

   // Exposes no end data of its own; subclasses choose which ends of the wrapped connector to show.
   static class Wrapper implements yA {
      /**
       * Both final; subclasses read delegate directly.
       */
      final J edge;
      final nA delegate;

      Wrapper(J edge, nA delegate) {
         this.edge = edge;
         this.delegate = delegate;
      }

      public double ď() {
         return this.delegate.ď();
      }

      public int đ() {
         return this.delegate.đ();
      }

      public double Ď() {
         return this.delegate.Ď();
      }

      public SA Đ() {
         return this.delegate.Đ();
      }

      public J ć() {
         return this.edge;
      }

      public V ą() {
         return null;
      }

      public Object Ċ() {
         return null;
      }

      public w Ą() {
         return null;
      }

      public Collection Ĉ() {
         return null;
      }

      public Object ē() {
         return null;
      }

      public Object Ă() {
         return null;
      }

      public Object Č() {
         return null;
      }

      public w č() {
         return null;
      }

      public Collection ċ() {
         return null;
      }

      public Object ĉ() {
         return null;
      }

      public byte Ē() {
         return 0;
      }

      /**
       * Reversal is read from the delegate but cannot be set here: Ă throws
       * UnsupportedOperationException unless a subclass overrides it, as RightReversible and
       * LeftReversible do.
       */
      public boolean Ć() {
         return this.delegate.Ć();
      }

      public boolean ă() {
         return this.ā();
      }

      public void Ă(boolean reversed) {
         throw new UnsupportedOperationException();
      }

      /**
       * Same copy construction as Base.ā but uses this view's getters, so ends this Wrapper hides
       * come out null in the copy; an UnsupportedOperationException is rethrown as it is.
       */
      public nA ā(boolean source, w constraint) {
         try {
            Connectors.Connector connector;
            if (this.Ć()) {
               connector = new Connectors.Connector(this.ć(), this.Đ(), source ? null : constraint, this.ċ(), source ? constraint : null, this.Ĉ(), this.Ă(), this.ē(), this.ď(), this.Ď(), this.đ());
               connector.Ă(true);
               if (d.ヽ == 0) {
                  connector.ā(this.ā());
                  return connector;
               }
            }

            connector = new Connectors.Connector(this.ć(), this.Đ(), source ? constraint : null, this.Ĉ(), source ? null : constraint, this.ċ(), this.ē(), this.Ă(), this.ď(), this.Ď(), this.đ());
            connector.ā(this.ā());
            return connector;
         } catch (UnsupportedOperationException e) {
            throw e;
         }
      }

      /**
       * The flag lives on the delegate, so setting it here changes it for every wrapper over that
       * delegate.
       */
      public void ā(boolean flag) {
         this.delegate.ā(flag);
      }

      public boolean ā() {
         return this.delegate.ā();
      }
   }
}

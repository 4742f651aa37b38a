/*
 * Holds a working copy of an AA item's value, enabled flag and changed flag. Incoming values are
 * checked, or converted, against the item's type before they are stored. Each setter notifies only
 * when its field actually changes, and a value change first passes a vetoable check, so a veto
 * leaves the copy untouched. The create factory picks EnumVariant for aA items; that variant keeps
 * its own list of allowed items, follows the item's list property through a weakly held listener,
 * and keeps the changed flag on while the current value lies outside that list.
 */
package y.D;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.lang.ref.WeakReference;

import javax.swing.JComponent;

/**
 * Implementation of the {@link O} and {@link EA} interfaces that wraps an
 * {@link AA}.
 */
class F extends U implements O, EA {

    /**
     * Wrapper classes for the primitive item types, loaded on first use by the type check below
     * and reused after that.
     */
    static Class booleanClass;
    static Class integerClass;
    static Class doubleClass;
    static Class byteClass;
    static Class shortClass;
    static Class longClass;
    static Class floatClass;

    private Object value;
    private boolean active;
    /**
     * Starts true when the item's value is undefined, so a copy made from such an item counts as
     * changed until a value is set.
     */
    private boolean changed;
    private final y.E.n converter = y.E.l.Ă();

    /**
     * The value stays null when the item's value is undefined; the enabled state is copied once
     * here, and later changes go through ă.
     */
    F(final AA item) {
        super(item);
        if (!item.isValueUndefined()) {
            value = item.Ĥ();
        }
        active = item.isEnabled();
        changed = item.isValueUndefined();
    }

    public Object ā(String property) {
        return ė.ā(property);
    }

    public void Ă(String property) {
        ė.Ă(property);
    }

    public void ā(String property, Object value) {
        ė.ā(property, value);
    }

    public Object Ď() {
        return value;
    }

    /**
     * Non-String values, and Strings when the item type accepts String, are stored as they are
     * after the type check; other Strings are first converted to the item's type. In both paths an
     * equal value skips the notifications but still clears the changed flag, while a veto returns
     * early and leaves that flag as it was.
     */
    public void ā(Object newValue) {
        if (!(newValue instanceof String) || ā(newValue.getClass())) {
            if (newValue == null || ā(newValue.getClass())) {
                // its assignable
                final Object oldValue = value;
                if (DA.ā(oldValue, newValue)) {
                    // values are logically different
                    try {
                        ā(Ę, oldValue, newValue);
                    } catch (PropertyVetoException e) {
                        // do nothing, propertyVeto
                        return;
                    }

                    // Stored only after no listener vetoed the change.
                    value = newValue;
                    ā(oldValue, value);
                }
                Ă(false);
            } else {
                // Reached for a non-null value whose class the item type rejects, e.g. a Long for
                // an int item, since Integer is not assignable from Long.
                throw new IllegalArgumentException("argument type mismatch");
            }
        } else {
            // A failed conversion returns silently, so the old value and the changed flag both
            // stay.
            try {
                newValue = converter.ā((String)newValue, ě.getType());
            } catch (Exception exception) {
                return;
            }

            final Object oldValue = value;
            if (DA.ā(oldValue, newValue)) {
                // values are logically different
                try {
                    ā(Ę, oldValue, newValue);
                } catch (PropertyVetoException e) {
                    // do nothing, propertyVeto
                    return;
                }

                value = newValue;
                ā(oldValue, value);
            }
            Ă(false);
        }
    }

    public boolean ą() {
        return Ċ();
    }

    public boolean Ċ() {
        return active;
    }

    /**
     * Notifies only on an actual transition, so repeated calls with the same flag are silent.
     */
    public void ă(boolean enabled) {
        final boolean o = active;
        if (o != enabled) {
            active = enabled;
            ā(o, active);
        }
    }

    public boolean ĉ() {
        return changed;
    }

    /**
     * Same transition rule as ă; EnumVariant overrides this to keep the flag on for values outside
     * its list.
     */
    public void Ă(final boolean changed) {
        final boolean o = this.changed;
        if (o != changed) {
            this.changed = changed;
            Ă(o, this.changed);
        }
    }

    public JComponent ă() {
        throw new UnsupportedOperationException();
    }

    public boolean Ć() {
        return false;
    }

    public boolean Ĉ() {
        return true;
    }

    public String ć() {
        return ě.getName();
    }

    public Object ă(String property) {
        return ě.ā(property);
    }

    /**
     * Tells whether a value of the given class may be stored. A null item type accepts everything,
     * and a primitive type is compared through its wrapper, so for an int item Integer passes and
     * String fails.
     */
    boolean ā(final Class newValueType) {
        //get the value type of the item
        final Class c = ě.getType();
        if (c == null) {
            return true;
        }
        Class boxed = c;

        if(boxed.isPrimitive()) {
            //take care about primitives
            if (boolean.class.equals(boxed)) {
                boxed = (booleanClass == null ? booleanClass = loadClass("java.lang.Boolean") : booleanClass);
            } else if (int.class.equals(boxed)) {
                boxed = (integerClass == null ? integerClass = loadClass("java.lang.Integer") : integerClass);
            } else if (double.class.equals(boxed)) {
                boxed = (doubleClass == null ? doubleClass = loadClass("java.lang.Double") : doubleClass);
            } else if (byte.class.equals(boxed)) {
                boxed = (byteClass == null ? byteClass = loadClass("java.lang.Byte") : byteClass);
            } else if (short.class.equals(boxed)) {
                boxed = (shortClass == null ? shortClass = loadClass("java.lang.Short") : shortClass);
            } else if (long.class.equals(boxed)) {
                boxed = (longClass == null ? longClass = loadClass("java.lang.Long") : longClass);
            } else if (float.class.equals(boxed)) {
                boxed = (floatClass == null ? floatClass = loadClass("java.lang.Float") : floatClass);
            }
        }
        //otherwise just check what we got
        return boxed.isAssignableFrom(newValueType);
    }

    /**
     * aA items get EnumVariant so that they also track their item list.
     */
    static F create(AA item) {
        if (item instanceof aA) {
            return new EnumVariant((aA)item);
        } else {
            return new F(item);
        }
    }

    /**
     * A missing wrapper class is reported as an Error instead of a checked exception.
     */
    static Class loadClass(String cn) {
        try {
            return Class.forName(cn);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Variant for aA items that keeps its own copy of the item list, accepts any value type, and
     * writes list changes back to the item when they differ from its definition.
     */
    private static final class EnumVariant extends F implements v {
        public static final String ENUM_PROPERTY = "enum";
        private SA items;

        EnumVariant(aA item) {
            super(item);
            items = new SA(item.Ğ());
            new ItemsListener(this);
        }

        /**
         * ORs in whether the current value is missing from the list: with items [a, b] and value
         * c, Ă(false) still leaves the flag true.
         */
        public void Ă(boolean active) {
            // take care for the current value
            super.Ă(active || items.ą(Ď()) < 0);
        }

        /**
         * When the local list differs from the definition's, the list, value, changed flag and
         * enabled flag are written straight to the item instead of taking the superclass path.
         */
        public void Ă() {
            if (DA.ā(Ğ(), ((v)ě).Ğ())) {
                // immediately write to item
                ((aA)ě).Ă(Ğ(), Ď());
                ě.ć(ĉ());
                ě.Ċ(Ċ());
            } else {
                super.Ă();
            }
        }

        /**
         * Adopts the definition's list before the superclass step runs, going through ā(Object[])
         * so that the enum notification fires.
         */
        public void Ą() {
            final Object[] definitionItems = ((v)ě).Ğ();
            if (DA.ā(Ğ(), definitionItems)) {
                // values are logically different
                ā(definitionItems);
            }
            super.Ą();
        }

        /**
         * Same as Ą, but takes the list that the item currently reports through ň.
         */
        public void ā() {
            final Object[] enumItems = ((aA)ě).ň();
            if (DA.ā(Ğ(), enumItems)) {
                // values are logically different
                ā(enumItems);
            }
            super.ā();
        }

        public Object[] Ğ() {
            return items.Ğ();
        }

        /**
         * The value is read before the list is replaced so that it can be written back with the
         * new list and checked against it.
         */
        public void ā(final Object[] newItems) {
            final Object value = Ď();
            final Object[] oldItems = items.Ğ();
            if (DA.ā(oldItems, newItems)) {
                // values are logically different
                items.ā(newItems);
                Ă(ENUM_PROPERTY, oldItems, newItems);
                // Writes to the item only when č() holds and the new list is not already the
                // definition's.
                if (č() && DA.ā(newItems, ((v)ě).Ğ())) {
                    ((aA)ě).Ă(newItems, value);
                }
                // Recomputes the changed flag, so a value that is no longer in the new list keeps
                // the copy marked changed.
                Ă(items.ą(value) < 0);
            }
        }

        /**
         * Every class passes, so ā(Object) stores even Strings without converting them and never
         * throws the type mismatch.
         */
        boolean ā(Class newValueType) {
            return true;
        }

        /**
         * Holds the variant only weakly, so the registration on the item does not keep the variant
         * reachable; once it has been collected, the next event unregisters the listener.
         */
        private static final class ItemsListener implements PropertyChangeListener {

            private static final String PROPERTY = aA.Ʃ;
            private final WeakReference ref;

            ItemsListener(EnumVariant var) {
                ref = new WeakReference(var);
                var.ě.ā(PROPERTY, this);
            }

            public void propertyChange(PropertyChangeEvent evt) {
                EnumVariant var = (EnumVariant)ref.get();
                if (var == null) {
                    final Object source = evt.getSource();
                    // Only M sources can be unregistered here; other sources keep the listener,
                    // which then just returns on each event.
                    if (source instanceof M) {
                        ((M)source).Ă(PROPERTY, this);
                    }
                    return;
                }
                update(var, evt);
            }

            /**
             * Skipped unless ċ() holds. Otherwise the item's current value is read first, then the
             * new list from the event is adopted, then the value is reapplied so that the changed
             * flag is checked against the new list.
             */
            private void update(EnumVariant var, PropertyChangeEvent evt) {
                if (var.ċ()) {
                    Object currentValue = var.ě.Ĥ();
                    var.ā((Object[])evt.getNewValue());
                    var.ā(currentValue);
                }
            }
        }
    }
}

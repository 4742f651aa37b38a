package com.syvoto.yfiles.graphml;

import com.syvoto.yfiles.utils.Activator;
import com.syvoto.yfiles.utils.FlagsEnum;
import com.syvoto.yfiles.utils.MapExtensions;
import com.syvoto.yfiles.utils.ObjectReference;
import com.syvoto.yfiles.utils.StringExtensions;
import com.syvoto.yfiles.utils.TypeExtensions;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Caches type descriptors and reflected property lists per class; the maps are plain HashMaps with
 * no locking, so all access must happen on one thread at a time.
 */
public class PropertyRegistry {

    private final Map<Type, TypeDescriptor> typeDescriptors = new HashMap<>();

    private final Map<Class, List<Property>> declaredProperties = new HashMap<>();
    private final Map<Class, List<Property>> publicProperties = new HashMap<>();
    private final Map<Class, Map<String, Property>> propertyIndexes = new HashMap<>();
    private final Map<Class, Map<String, Property>> inheritedPropertyIndexes = new HashMap<>();

    /**
     * Gets the TypeDescriptor for a type.
     */
    public final TypeDescriptor getTypeDescriptor(Type type) {
        // Descriptors are created once per Type and cached, so the annotation and the instances
        // built from it are shared by all later callers.
        ObjectReference<TypeDescriptor> d_ = new ObjectReference<>();
        if (!MapExtensions.tryGetValue(this.typeDescriptors, type,d_)) {
            d_.value = new TypeDescriptor(TypeExtensions.getClassFromType(type), this);
            this.typeDescriptors.put(type, d_.getValue());
        }
        return d_.getValue();
    }

    /**
     * Returns an iterable of the properties of an object.
     */
    public final Iterable<Property> getProperties(@Nonnull Object o) {
        // Uses the runtime class of o, so a subclass instance yields the subclass's properties,
        // not those of the declared type.
        return getDeclaredProperties(o.getClass());
    }

       /**
     *  Searches for a property with the specified name on the specified type (or its ancestors).
     */
    final Property findProperty(Class t, String propertyName) {
        // Searches inherited public members and does not match member-name aliases.
        return lookupProperty(propertyName, t, true, false);
    }

        /**
     * Finds an accessible property that matches the given name on the specified type, if any.
     */
    public final Property findPropertyOf(Object o, String propertyName) {
        return findPropertyMatching(o.getClass(), propertyName, false);
    }


    /**
     * With includeAlias true, a property can also be found by the name of its underlying member
     * when that differs from the property name.
     */
    final Property findPropertyMatching(Class t, String propertyName, boolean includeAlias) {
        return lookupProperty(propertyName, t, false, includeAlias);
    }

    private Property lookupProperty(String propertyName, Class t, boolean includingInherited, boolean includeAlias) {
        ObjectReference<Map<String, Property>> propertiesByName_ = new ObjectReference<>();
        ObjectReference<Property> property_ = new ObjectReference<>(null);
        // Inherited and declared lookups use separate caches, because their indexes are built from
        // different property lists and must not mix.
        Map<Class, Map<String, Property>> propertyIndexes = includingInherited ? this.inheritedPropertyIndexes : this.propertyIndexes;
        // The index is built only on the first lookup for a type and is kept for every later name;
        // the match for the current name is found during that single pass.
        if (!MapExtensions.tryGetValue(propertyIndexes, t, propertiesByName_)) {
            propertiesByName_.value = new HashMap<>();
            for (Property property : includingInherited ? getPublicProperties(t) : getDeclaredProperties(t)) {
                propertiesByName_.getValue().put(property.getName(), property);
                if (StringExtensions.equals(property.getName(), propertyName)) {
                    property_.value = property;
                }
                // also index the property under the name of its underlying member
                String alias = property.getMember().getName();
                if (!property.getName().equals(alias)) {
                    propertiesByName_.getValue().put(alias, property);
                    // An alias match replaces any earlier match only when includeAlias is set; if
                    // a later property's own name equals the alias, the later write wins, so the
                    // result depends on iteration order.
                    if (includeAlias && StringExtensions.equals(alias, propertyName)) {
                        property_.value = property;
                    }
                }
            }
            propertyIndexes.put(t, propertiesByName_.getValue());
            return property_.getValue();
        }
        MapExtensions.tryGetValue(propertiesByName_.getValue(), propertyName, property_);
        // A cached index also holds member-name aliases, so a hit may be an alias; without
        // includeAlias only a match on the property's own name counts, so the same lookup gives
        // the same answer whether or not the index was just built.
        if (property_.getValue() != null && !includeAlias && !property_.getValue().getName().equals(propertyName)) {
            property_.value = null; // didn't ask for the alias name
        }
        return property_.getValue();
    }

    /**
     * Returns the public properties of the specified type.
     */
    private Iterable<Property> getDeclaredProperties(Class t) {
        ObjectReference<List<Property>> properties_ = new ObjectReference<>();
        if (!MapExtensions.tryGetValue(this.declaredProperties, t, properties_)) {
            HashSet<String> propertyNames = new HashSet<>();
            properties_.value = new ArrayList<>();

            MemberFilterFlags filter = MemberFilterFlags.PUBLIC.or(MemberFilterFlags.INSTANCE);
            
            for (PropertyInfo pi : MemberScanner.getProperties(t, filter)) {
                // Only the first property seen with a given name is kept, so later entries with
                // the same name are dropped instead of producing duplicate properties.
                if (propertyNames.add(pi.getName()))
                    properties_.getValue().add(new Property(pi, t, false, this));
            }
            this.declaredProperties.put(t, properties_.getValue());
        }
       
        return (Iterable<Property>)properties_.getValue();
    }

     /**
     * Returns the public properties of the specified type.
     */
    final Iterable<Property> getPublicProperties(@Nonnull Class t) {
        ObjectReference<List<Property>> cachedProperties_ = new ObjectReference<>();
        if (!MapExtensions.tryGetValue(this.publicProperties, t, cachedProperties_)) {
            // FLATTEN_HIERARCHY pulls in members of ancestor types, and each Property records the
            // class that declares it rather than t.
            final MemberFilterFlags filter = MemberFilterFlags.PUBLIC.or(MemberFilterFlags.STATIC).or(MemberFilterFlags.FLATTEN_HIERARCHY);
            Stream<Property> propertyInfoStream = Arrays.stream(MemberScanner.getProperties(t, filter))
                    .map((pi) -> new Property(pi, pi.getDeclaringClass(), true, this));
            Stream<Property> fieldInfoStream = Arrays.stream(MemberScanner.getFields(t, filter))
                    .map((fi) -> new Property(fi, fi.getDeclaringClass(), true, this));
            // Properties come before fields in the list, so when the index is built a field with
            // the same name as a property replaces it by name.
            cachedProperties_.value = Stream.concat(propertyInfoStream, fieldInfoStream)
                    .collect(Collectors.toList());

            this.publicProperties.put(t, cachedProperties_.getValue());
        }
        return (Iterable<Property>)cachedProperties_.getValue();
    }

    /**
     * True only for a single-element array holding exactly Object.
     */
    private static boolean containsOnlyObject(Class[] singletonContainers) {
        return singletonContainers.length == 1 && Object.class.equals(singletonContainers[0]);
    }



    /**
     * Reads the GraphML annotation of a type once and keeps the settings derived from it; without
     * an annotation every setting is null except visibility, which falls back to AUTO.
     */
    public static class TypeDescriptor {
        private final PropertyRegistry owner;

        private String contentPropertyName;
        private final GraphMLMemberVisibility visibility;

        private ValueSerializer valueSerializer;
        private IMarkupExtensionConverter markupExtensionConverter;
        private final GraphML graphMLAnnotation;
        private Class[] singletonContainers;
        private boolean flagsEnum;

        TypeDescriptor(@Nonnull Class t, PropertyRegistry owner) {
            this.owner = owner;
            // When several annotations are found, only the first one is used.
            GraphML[] annotations = TypeExtensions.getCustomAnnotations(t, GraphML.class, true);
            this.graphMLAnnotation = annotations.length > 0 ? annotations[0] : null;
            // A singletonContainers value holding only Object is treated as not configured, and
            // singletonContainers stays null.
            if (graphMLAnnotation != null && !containsOnlyObject(graphMLAnnotation.singletonContainers())) {
                // The described type must always be among its own singleton containers; when it is
                // absent it is put at index 0, for example {A, B} on type C gives {C, A, B}.
                if (containsClass(graphMLAnnotation.singletonContainers(), t)) {
                    // if genericArguments contains t copy them unchanged
                    singletonContainers = new Class[graphMLAnnotation.singletonContainers().length];
                    System.arraycopy(graphMLAnnotation.singletonContainers(), 0, singletonContainers, 0, graphMLAnnotation.singletonContainers().length);
                } else {
                    // if genericArguments doesnt contain t add t
                    singletonContainers = new Class[graphMLAnnotation.singletonContainers().length+1];
                    System.arraycopy(graphMLAnnotation.singletonContainers(), 0, singletonContainers, 1, graphMLAnnotation.singletonContainers().length);
                    singletonContainers[0] = t;
                }
            }
            if (graphMLAnnotation != null) {
                visibility = graphMLAnnotation.visibility();
            } else {
                visibility = GraphMLMemberVisibility.AUTO;
            }


            Class valueSerializerType = null;
            if (graphMLAnnotation != null) {
                valueSerializerType = graphMLAnnotation.valueSerializer();
            }
            // The serializer is created only when the annotated class implements ValueSerializer;
            // any other class leaves valueSerializer null.
            if (valueSerializerType != null && ValueSerializer.class.isAssignableFrom(valueSerializerType)) {
                valueSerializer = (ValueSerializer)Activator.newInstance(valueSerializerType);
            }

            Class markupExtensionConverterType = null;
            if (graphMLAnnotation != null) {
                markupExtensionConverterType = graphMLAnnotation.markupExtensionConverter();
            }
            // As with the serializer, a class that does not implement IMarkupExtensionConverter
            // leaves the converter null.
            if (markupExtensionConverterType != null && IMarkupExtensionConverter.class.isAssignableFrom(markupExtensionConverterType)) {
                markupExtensionConverter = (IMarkupExtensionConverter)Activator.newInstance(markupExtensionConverterType, true);
            }

            if (graphMLAnnotation != null) {
                contentPropertyName = graphMLAnnotation.contentProperty();
            }

            // Set from assignability to FlagsEnum, independent of any annotation.
            setFlagsEnum(FlagsEnum.class.isAssignableFrom(t));
        }

        /**
         * Gets the name of a content member, if any.
         * This is the name of a member whose value should be serialized as the content of the elements corresponding to the member.
         */
        final String getContentPropertyName() {
            return contentPropertyName;
        }

        /**
         * Gets the content property of the given object, if any.
         * This is the property whose value should be serialized as the content of the elements corresponding to the member.
     */
        public final Property getContentProperty(Object obj) {
            // The lookup uses the runtime class of obj and excludes inherited members and aliases,
            // so it returns null when that class does not itself expose the named property.
            if (contentPropertyName != null) {
                return owner.findPropertyOf(obj, contentPropertyName);
            }
            return null;
        }

        /**
         * The default visibility policy for members of the annotated type
         */
        @Nonnull
        public final GraphMLMemberVisibility getVisibility() {
            return visibility;
        }

         /**
     * Gets an optional ValueSerializer for the given type, as configured by the GraphML annotation of the class.
     */
        public final ValueSerializer getValueSerializer() {
            return valueSerializer;
        }

        /**
         * Gets an optional MarkupExtensionConverter for the given type, as configured by the GraphML annotation of the class.
         * 
         */
        public final IMarkupExtensionConverter getMarkupExtensionConverter() {
            return markupExtensionConverter;
        }

        /**
         * Gets the GraphML annotation for this type, if any.
         */
        @Nullable
        public final GraphML getAnnotation() {
            return graphMLAnnotation;
        }

        /**
         * Gets the array of types for which the described type objects may appear as singletons in the output stream,
         * or null if none are configured.
         */
        public final Class[] getSingletonContainers() {
            return singletonContainers;
        }

        /**
         * Whether this Class should be serialized as Flags
         *
         */
        public final boolean isFlagsEnum() {
            return flagsEnum;
        }

        private final void setFlagsEnum(boolean value) {
            flagsEnum = value;
        }

        private static boolean containsClass(Class[] genericArguments, Class t) {
            for (Class item : genericArguments) {
                if (t.equals(item)) {
                    return true;
                }
            }
            return false;
        }
    }
}

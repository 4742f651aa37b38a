/*
 * Reflects over a class to list its methods, fields, constructors and bean-style properties,
 * filtered by MemberFilterFlags and cached per lookup. Every lookup builds a CacheKey from the
 * class, the flags and the kind of member, checks the shared map, and on a miss or a cleared soft
 * reference scans again and stores the new array. getProperties builds on getMethods, pairing get
 * and is methods with set methods that share the same name suffix. Results are held through soft
 * references, so the garbage collector may drop them and the next call rebuilds them.
 */
package com.syvoto.yfiles.graphml;

import java.lang.ref.SoftReference;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Parameter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

class MemberScanner {
  /**
   * Shared by all threads; two callers missing at once both compute, and the later put wins.
   */
  private static final Map<CacheKey, SoftReference<Object>> cache = new ConcurrentHashMap<>();

  /**
   * The returned array is the cached instance, so callers must not modify it.
   */
  public static PropertyInfo[] getProperties(Class type, MemberFilterFlags flags) {
    CacheKey cacheKey = new CacheKey(type, flags, PropertyInfo.class);
    SoftReference propertiesRef = cache.get(cacheKey);
    if (propertiesRef != null) {
      PropertyInfo[] properties = (PropertyInfo[])propertiesRef.get();
      if (properties != null) {
        return properties;
      }
    }

    List<PropertyInfo> result = new ArrayList<>();
    Method[] methods = getMethods(type, flags);
    Map<String, Method> getters = new HashMap<>();
    Map<String, Method> setters = new HashMap<>();
    for (Method method : methods) {
      // find all (getter)
      String methodName = method.getName();
      // A getter needs a name after the prefix: getX with no parameters yields key X, while a bare
      // get is skipped. A later method with the same key replaces an earlier one.
      if (methodName.startsWith("get") && methodName.length() > 3) {
        if (method.getParameters().length == 0) {
          getters.put(methodName.substring(3), method);
        }
      } else if (methodName.startsWith("is") && methodName.length() > 2) {
          // Only a primitive boolean return qualifies an is method; a Boolean wrapper return does
          // not.
          if (method.getReturnType().equals(boolean.class)) {
            if (method.getParameters().length == 0) {
              getters.put(methodName.substring(2), method);
            }
          }
      } else if (methodName.startsWith("set") && methodName.length() > 3) {
        // Overloaded setters with the same suffix replace one another, so only the last one seen
        // is considered.
        if (method.getReturnType() == void.class) {
          Parameter[] parameters = method.getParameters();
          if (parameters.length == 1) {
            setters.put(methodName.substring(3), method);
          }
        }
      }

    }
    // join the getter and setter definitions
    for (Map.Entry<String, Method> getter : getters.entrySet()) {
      Method setter = setters.get(getter.getKey());
      if (setter != null) {
        // The setter is paired only if its parameter type equals the getter's return type exactly;
        // otherwise the property gets a null setter. Setters without a getter are dropped, as the
        // loop runs over getters.
        if (setter.getParameters()[0].getType().equals(getter.getValue().getReturnType())) {
          result.add(new PropertyInfo(getter.getKey(), 1, getter.getValue().getDeclaringClass(), getter.getValue(), setter));
          continue;
        }
      }
      result.add(new PropertyInfo(getter.getKey(), 1, getter.getValue().getDeclaringClass(), getter.getValue(), null));
    }
    PropertyInfo[] propertiesArray = result.toArray(new PropertyInfo[result.size()]);
    cache.put(cacheKey, new SoftReference<Object>(propertiesArray));
    return propertiesArray;
  }

  public static Field[] getFields(Class type, MemberFilterFlags flags) {
    CacheKey cacheKey = new CacheKey(type, flags, Field.class);

    SoftReference fieldsRef = cache.get(cacheKey);
    if (fieldsRef != null) {
      Field[] fields = (Field[])fieldsRef.get();
      if (fields != null) {
        return fields;
      }
    }

    Field[] fields;
    // With DECLARED_ONLY, getDeclaredFields returns this class's own fields of any access but none
    // inherited; otherwise getFields returns public fields including inherited ones.
    if ((flags.and(MemberFilterFlags.DECLARED_ONLY)) == MemberFilterFlags.DECLARED_ONLY) {
      fields = type.getDeclaredFields();
    } else {
      fields = type.getFields();
    }

    List<Field> memberList = new ArrayList<>();
    for (Field field : fields) {
      if (isMemberIncluded(field.getModifiers(), flags)) {
        memberList.add(field);
      }
    }
    fields = memberList.toArray(new Field[memberList.size()]);
    cache.put(cacheKey, new SoftReference<Object>(fields));
    return fields;
  }

  /**
   * Each set flag adds a requirement and a member must meet all of them; with none of these four
   * flags set every member passes. STATIC plus PUBLIC keeps only public static members.
   */
  private static boolean isMemberIncluded(int modifiers, MemberFilterFlags flags) {
    if ((flags.and(MemberFilterFlags.STATIC)) == MemberFilterFlags.STATIC) {
      if (!Modifier.isStatic(modifiers)) {
        return false;
      }
    }
    if ((flags.and(MemberFilterFlags.PUBLIC)) == MemberFilterFlags.PUBLIC) {
      if (!Modifier.isPublic(modifiers)) {
        return false;
      }
    }
    if ((flags.and(MemberFilterFlags.NON_PUBLIC)) == MemberFilterFlags.NON_PUBLIC) {
      if (Modifier.isPublic(modifiers)) {
        return false;
      }
    }
    if ((flags.and(MemberFilterFlags.INSTANCE)) == MemberFilterFlags.INSTANCE) {
      if (Modifier.isStatic(modifiers)) {
        return false;
      }
    }
    return true;
  }

  /**
   * Without DECLARED_ONLY this reads getConstructors, which already yields only public
   * constructors, so the PUBLIC filter keeps them all.
   */
  public static Constructor[] getPublicConstructors(Class type) {
    return getConstructors(type, MemberFilterFlags.PUBLIC);
  }

  public static Constructor[] getConstructors(Class type, MemberFilterFlags flags) {
    CacheKey cacheKey = new CacheKey(type, flags,  Constructor.class);

    SoftReference constructorsRef = cache.get(cacheKey);
    if (constructorsRef != null) {
      Constructor[] constructors = (Constructor[])constructorsRef.get();
      if (constructors != null) {
        return constructors;
      }
    }

    Constructor[] constructors;
    if ((flags.and(MemberFilterFlags.DECLARED_ONLY)) == MemberFilterFlags.DECLARED_ONLY) {
      constructors = type.getDeclaredConstructors();
    } else {
      constructors = type.getConstructors();
    }
    List<Constructor> memberList = new ArrayList<>();
    for (Constructor constructor : constructors) {
      if (isMemberIncluded(constructor.getModifiers(), flags)) {
        memberList.add(constructor);
      }
    }
    constructors = memberList.toArray(new Constructor[memberList.size()]);
    cache.put(cacheKey, new SoftReference<Object>(constructors));
    return constructors;
  }

  public static Method[] getMethods(Class type, MemberFilterFlags flags) {
    CacheKey cacheKey = new CacheKey(type, flags, Method.class);

    SoftReference methodsRef = cache.get(cacheKey);
    if (methodsRef != null) {
      Method[] methods = (Method[])methodsRef.get();
      if (methods != null) {
        return methods;
      }
    }

    Method[] methods;
    if ((flags.and(MemberFilterFlags.DECLARED_ONLY)) == MemberFilterFlags.DECLARED_ONLY) {
      methods = type.getDeclaredMethods();
    } else {
      methods = type.getMethods();
    }
    List<Method> memberList = new ArrayList<>();
    for (Method method : methods) {
      if (isMemberIncluded(method.getModifiers(), flags)) {
        memberList.add(method);
      }
    }
    methods = memberList.toArray(new Method[memberList.size()]);
    cache.put(cacheKey, new SoftReference<Object>(methods));
    return methods;
  }

  /**
   * The class is held softly and the hash is fixed in the constructor, so it stays stable even if
   * that reference is later cleared.
   */
  static final class CacheKey {
    private final int hash;
    private SoftReference<Class> classRef;
    private MemberFilterFlags flags;
    private Class<?> memberType;

    public CacheKey(Class type, MemberFilterFlags _flags, Class<?> memberType) {
      this.classRef = new SoftReference<>(type);
      this.flags = _flags;
      this.memberType = memberType;
      int hashCode = type.hashCode();
      // Example: a class hash of 1 with flags value 4 gives 961 + 4 = 965, then 965 * 31 = 29915
      // plus the member type's hash.
      hashCode = hashCode*31*31 + _flags.intValue();
      hashCode = hashCode*31 + memberType.hashCode();
      hash = hashCode;
    }

    @Override
    public boolean equals(Object obj) {
      if (this == obj) {
        return true;
      }
      if (obj == null || getClass() != obj.getClass()) {
        return false;
      }
      CacheKey other = (CacheKey)obj;
      // Comparing the precomputed hash first rejects most unequal keys before the class reference
      // is read.
      if(this.hash != other.hash) {
        return false;
      }

      return this.flags.equals(other.flags) &&
             Objects.equals(classRef.get(), other.classRef.get()) &&
             memberType.equals(other.memberType);
    }

    @Override
    public int hashCode() {
      return hash;
    }
  }
}

/*
 * Marshals data objects over AMF, renaming properties through a per-class field map and wrapping
 * each outgoing property value in a boolean, number, string, date or array data object. On
 * receipt, instanceComplete unwraps those boxed objects back to plain values, or null when they
 * are marked unset. The field map is static state shared by all instances and set once through
 * setFieldMap. It is keyed by fully qualified class name, and each inner map goes from Java
 * property name to wire name. getPropertyNames replaces mapped names with their wire names, and
 * getValue maps a wire name back to the Java property before reading it.
 */
package com.vmware.vise.messaging.amf;

import com.vmware.vise.core.model.ArrayDataObject;
import com.vmware.vise.core.model.BooleanDataObject;
import com.vmware.vise.core.model.DataObject;
import com.vmware.vise.core.model.DateDataObject;
import com.vmware.vise.core.model.NumberDataObject;
import com.vmware.vise.core.model.StringDataObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A proxy to provide marshalling capability for data objects when sending to/from the server.
 */
public class DataObjectProxy extends BeanProxy {
   static final long serialVersionUID = -8685052590158277720L;

   /**
    * Matched against the instance's exact class, so getValue returns properties of these types
    * without renaming or boxing.
    */
   static final List<Class<?>> _boxedTypes = new ArrayList<>();
   /**
    * Property names that getValue returns raw, skipping renaming and boxing.
    */
   static final List<String> _excludeProperties = new ArrayList<>();

   /**
    * Remains null until setFieldMap is called. While it is null, getFieldMap returns null for
    * every class.
    */
   static Map<String, Map<String, String>> _fieldMap = null;

   static {
      // types that are not presented as a DataObject but handled similarly
      _boxedTypes.add(BooleanDataObject.class);
      _boxedTypes.add(NumberDataObject.class);
      _boxedTypes.add(StringDataObject.class);
      _boxedTypes.add(DateDataObject.class);
      _boxedTypes.add(ArrayDataObject.class);

      // exclude native or jsdk members
      _excludeProperties.add("dynamicType");
      _excludeProperties.add("dynamicProperty");
   }

   /**
    * Creates a data object proxy with no default instance.
    */
   public DataObjectProxy() {
      this(null);
   }

   /**
    * Creates a data object proxy using the specified default instance
    * to enable properties to be mapped.
    *
    * @param defaultInstance non-null _defaultInstance creates only if
    * instanceType is registered for the clazz param in ClassAliasRegistry
    */
   public DataObjectProxy(Object defaultInstance) {
      super(defaultInstance);
   }

   /**
    * Sets the map of field names to be used for declared
    * properties.
    *
    * @param fieldMap map of field names
    */
   public static void setFieldMap(Map<String, Map<String, String>> fieldMap) {
      // The map is stored by reference and replaces the mapping for every instance of this proxy
      // and its subclasses.
      _fieldMap = fieldMap;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public Object getValue(Object instance, String propertyName) {
      // Reads the property under the requested name first. This value is kept if no mapping entry
      // matches.
      Object value = super.getValue(instance, propertyName);

      boolean isExcluded = _excludeProperties.contains(propertyName);
      // List.contains compares Class objects by equality, so a subclass of a boxed type is not
      // treated as boxed.
      boolean isBoxed = _boxedTypes.contains(instance.getClass());
      if (isExcluded || isBoxed) {
         return value;
      }

      String pname = propertyName;
      Map<String, String> mapping = getFieldMap(instance.getClass().getName());
      // Reverse lookup: with a mapping {"fooBar" -> "foo"}, a request for "foo" finds that entry,
      // rereads the value from "fooBar" and stops at the first match.
      if (mapping != null && !mapping.isEmpty()) {
         for (Map.Entry<String, String> entry : mapping.entrySet()) {
            if (pname.equals(entry.getValue())) {
               pname = entry.getKey();
               value = super.getValue(instance, pname);
               break;
            }
         }
      }

      // Looks up the bean property under the Java name, so its declared type decides the boxing
      // even when the value is null.
      BeanProperty bp = getBeanProperty(instance, pname);
      return createBoxedType(bp, value);
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public Object instanceComplete(Object instance) {
      // Unset booleans and numbers come back as null. String, date and array wrappers return their
      // stored value directly.
      if (instance instanceof BooleanDataObject) {
         BooleanDataObject value = (BooleanDataObject) instance;
         return !value.getIsUnset() ? Boolean.valueOf(value.isValue()) : null;
      } else if (instance instanceof NumberDataObject) {
         NumberDataObject value = (NumberDataObject) instance;
         return !value.getIsUnset() ? value.getValue() : null;
      } else if (instance instanceof StringDataObject) {
         StringDataObject value = (StringDataObject) instance;
         return value.getValue();
      } else if (instance instanceof DateDataObject) {
         DateDataObject value = (DateDataObject) instance;
         return value.getValue();
      } else if (instance instanceof ArrayDataObject) {
         ArrayDataObject value = (ArrayDataObject) instance;
         return value.getValue();
      } else {
         return super.instanceComplete(instance);
      }
   }

   /**
    * {@inheritDoc}
    */
   @SuppressWarnings("rawtypes")
   @Override
   public List getPropertyNames(Object instance) {
      List names = super.getPropertyNames(instance);
      if (names == null || instance == null) {
         return names;
      }
      // Without this copy, the removals and additions below would alter the list BlazeDS hands out
      // for later instances.
      names = new ArrayList<>(names); // BlazeDS caches the list it returns

      Map<String, String> mapping = getFieldMap(instance.getClass().getName());
      List<String> mappedFields = new ArrayList<>();

      for (Iterator<String> iter = names.iterator(); iter.hasNext();) {
         String name = iter.next();
         // Mapped names are collected and appended after the loop, because only the iterator may
         // modify the list during iteration.
         if (mapping != null && mapping.containsKey(name)) {
            iter.remove();
            mappedFields.add(mapping.get(name));
         } else if (Character.isUpperCase(name.charAt(0))) {
            String validName = decapitalize(name);

            if (names.contains(validName)) {
               iter.remove();
            }
         }
      }

      // Wire names end up after all unmapped names, in the order they were found.
      if (!mappedFields.isEmpty()) {
         names.addAll(mappedFields);
      }

      // isUnset stays in the name list only while the data object is actually unset.
      if (instance instanceof DataObject) {
         DataObject dobj = (DataObject) instance;
         if (!dobj.getIsUnset()) {
            names.remove("isUnset");
         }
      }

      return names;
   }

   /**
    * Creates boxed types (class representations for primitive types).
    *
    * @param bp bean property
    * @param value value
    * @return boxed type
    */
   @SuppressWarnings({ "unchecked", "rawtypes" })
   private Object createBoxedType(BeanProperty bp, Object value) {

      // Prefers the declared bean property type and falls back to the value's runtime class.
      Class type = null;

      if (bp != null) {
         type = bp.getType();
      }

      // fall back to the runtime type of the value
      if (type == null && value != null) {
         type = value.getClass();
      }

      // A null value with no known property type is returned as null, unboxed.
      if (type == null) {
         return value;
      }

      if (type.isPrimitive()) {
         if (char.class.equals(type) || char[].class.equals(type)) {
            StringDataObject sv = new StringDataObject();
            if (value != null) {
               sv.setValue(value.toString());
            } else {
               sv.setIsUnset(false);
            }
            return sv;
         }

         // Every numeric primitive maps to NumberDataObject. The cast succeeds because primitive
         // property values arrive autoboxed.
         if (int.class.equals(type) ||
               short.class.equals(type) ||
               long.class.equals(type) ||
               byte.class.equals(type) ||
               float.class.equals(type) ||
               double.class.equals(type)) {
            NumberDataObject nv = new NumberDataObject();
            if (value != null) {
               nv.setValue((Number) value);
            } else {
               nv.setIsUnset(false);
            }
            return nv;
         }

         if (boolean.class.equals(type)) {
            BooleanDataObject bv = new BooleanDataObject();
            if (value != null) {
               bv.setValue((Boolean) value);
            } else {
               bv.setIsUnset(false);
            }
            return bv;
         }
      } else if (type.isArray() && !byte.class.equals(type.getComponentType())) {
         ArrayDataObject av = new ArrayDataObject();
         if (value != null) {
            av.setValue(value);
         }
         return av;
      } else if (Boolean.class.equals(type)) {
         BooleanDataObject bv = new BooleanDataObject();
         if (value != null) {
            bv.setValue((Boolean) value);
         }
         return bv;
      } else if (Number.class.isAssignableFrom(type)) {
         NumberDataObject nv = new NumberDataObject();
         if (value != null) {
            nv.setValue((Number) value);
         }
         return nv;
      } else if (String.class.equals(type)) {
         StringDataObject sv = new StringDataObject();
         if (value != null) {
            sv.setValue(value.toString());
         }
         return sv;
      } else if (Character.class.equals(type)) {
         StringDataObject sv = new StringDataObject();
         if (value != null) {
            sv.setValue(value.toString());
         }
         return sv;
      } else if (Character[].class.equals(type)) {
         StringDataObject sv = new StringDataObject();
         if (value != null) {
            sv.setValue(value.toString());
         }
         return sv;
      } else if (Date.class.isAssignableFrom(type) || Calendar.class.isAssignableFrom(type)) {
         DateDataObject dv = new DateDataObject();
         if (value instanceof Calendar) {
            dv.setValue(((Calendar) value).getTime());
         } else if (value != null) {
            dv.setValue((Date) value);
         }
         return dv;
      }

      // Beans, byte arrays and other unlisted types pass through unchanged.
      return value;
   }

   /**
    * Changes specified string with its first character lowercased.
    *
    * @param name string
    * @return replaced string
    */
   private String decapitalize(String name) {
      // For example, "Name" becomes "name". An already lowercase name comes back equal.
      char firstChar = Character.toLowerCase(name.charAt(0));
      return String.valueOf(firstChar).concat(name.substring(1));
   }

   /**
    * Retrieves field map for a given type.
    *
    * @param type fully qualified name of a Java class
    * @return field map
    *
    * @see Class#getName()
    */
   private static Map<String, String> getFieldMap(String type) {
      // Returns null when no map has been set or the class has no entry. Callers treat both cases
      // as having no renaming.
      return _fieldMap != null ? _fieldMap.get(type) : null;
   }
}

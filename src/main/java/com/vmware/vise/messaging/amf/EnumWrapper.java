package com.vmware.vise.messaging.amf;

/**
 * Wrapper for enum.
 */
public class EnumWrapper {

   static final long serialVersionUID = 4982911987474847599L;

   private transient Class<Enum<?>> _enumClass;
   private String _value;

   /**
    * Creates wrapper for specified enum.
    *
    * @param instance enum
    */
   public EnumWrapper(Enum<?> instance) {
      // getDeclaringClass maps constants with their own bodies to the enum type itself.
      this((Class<Enum<?>>) instance.getDeclaringClass(), instance.ordinal());
   }

   /**
    * Creates wrapper for specified enum class.
    *
    * @param clazz enum class
    */
   public EnumWrapper(Class<Enum<?>> clazz) {
      this(clazz, -1);
   }

   /**
    * Creates wrapper for enum class specified by class and ordinal number in the collection of enum constants.
    *
    * @param clazz enum class
    * @param ordinal ordinal number
    */
   public EnumWrapper(Class<Enum<?>> clazz, int ordinal) {
      _enumClass = clazz;
      // A negative ordinal leaves the value null. Otherwise the ordinal must be below the number
      // of constants, or the array access throws.
      if (ordinal >= 0 && _enumClass != null) {
         _value = _enumClass.getEnumConstants()[ordinal].name();
      }
   }

   /**
    * Retrieves name of enum class.
    *
    * @return name of enum class
    */
   public String getClassName() {
      if (_enumClass != null) {
         return _enumClass.getName();
      }

      return null;
   }

   /**
    * Retrieves enum value.
    *
    * @return enum value
    */
   public Enum<?> getEnumValue() {
      if (_value != null && _enumClass != null) {
         // The value is a constant name. A name the enum does not declare makes Enum.valueOf throw
         // IllegalArgumentException.
         return Enum.valueOf((Class) _enumClass, _value);
      }

      return null;
   }

   /**
    * Retrieves enum value.
    *
    * @return enum value
    */
   public String getValue() {
      return _value;
   }

   /**
    * Sets enum value.
    *
    * @param value enum value
    */
   public void setValue(String value) {
      _value = value;
   }

   /**
    * Checks whether object is enum type or not.
    *
    * @param instance object whose type should be checked
    * @return true if object's type is enum, false otherwise
    */
   public static boolean isEnum(Object instance) {
      // Also true for constants with their own bodies, since those subclass the enum.
      return instance != null && Enum.class.isAssignableFrom(instance.getClass());
   }
}

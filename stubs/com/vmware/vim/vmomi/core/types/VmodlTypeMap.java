/*
 * Stand-in for VMware's VMOMI type system (not served): it describes a Java
 * class as a VMODL type, and a managed method by its wsdl name.
 */
package com.vmware.vim.vmomi.core.types;

/**
 * Map of the VMODL types and managed methods.
 */
public class VmodlTypeMap {

   /**
    * Gives the type map.
    */
   public static class Factory {

      private static final VmodlTypeMap _typeMap = new VmodlTypeMap();

      /**
       * @return the type map
       */
      public static VmodlTypeMap getTypeMap() {
         return _typeMap;
      }
   }

   /**
    * @param typeClass a Java class
    * @return the VMODL type of that class
    */
   public VmodlType getVmodlType(Class<?> typeClass) {
      return new VmodlType(typeClass);
   }

   /**
    * @param wsdlName the wsdl name of a method
    * @return the managed method of that name
    * @throws IllegalArgumentException when the name is null or empty
    */
   public ManagedMethod getManagedMethod(String wsdlName) {
      if (wsdlName == null || wsdlName.isEmpty()) {
         throw new IllegalArgumentException("No managed method named '"
               + wsdlName + "'");
      }
      return new ManagedMethod(wsdlName);
   }
}

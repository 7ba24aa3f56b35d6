/*
 * Stand-in for VMware's VMOMI type system (not served): a Java class described
 * as a VMODL type.
 */
package com.vmware.vim.vmomi.core.types;

/**
 * A VMODL type: a Java class and its wsdl name.
 */
public class VmodlType {

   private final Class<?> _typeClass;

   /**
    * @param typeClass the Java class of the type
    */
   public VmodlType(Class<?> typeClass) {
      _typeClass = typeClass;
   }

   /**
    * @return the Java class of the type
    */
   public Class<?> getTypeClass() {
      return _typeClass;
   }

   /**
    * @return the wsdl name of the type: the simple name of its class
    */
   public String getWsdlName() {
      return _typeClass.getSimpleName();
   }
}

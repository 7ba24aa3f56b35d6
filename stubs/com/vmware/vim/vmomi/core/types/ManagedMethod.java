/*
 * Stand-in for VMware's VMOMI type system (not served): a managed method.
 */
package com.vmware.vim.vmomi.core.types;

/**
 * A VMODL managed method, known by its wsdl name.
 */
public class ManagedMethod {

   private final String _wsdlName;

   /**
    * @param wsdlName the wsdl name of the method
    */
   public ManagedMethod(String wsdlName) {
      _wsdlName = wsdlName;
   }

   /**
    * @return the wsdl name of the method
    */
   public String getWsdlName() {
      return _wsdlName;
   }
}

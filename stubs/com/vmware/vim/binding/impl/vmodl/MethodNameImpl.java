/*
 * Stand-in for VMware's VIM binding type (not served): the name of a managed
 * method.
 */
package com.vmware.vim.binding.impl.vmodl;

import com.vmware.vim.binding.vmodl.MethodName;
import com.vmware.vim.vmomi.core.types.ManagedMethod;

/**
 * The name of a VMODL managed method.
 */
public class MethodNameImpl implements MethodName {

   private final String _wsdlName;

   /**
    * @param wsdlName the wsdl name of the method
    */
   public MethodNameImpl(String wsdlName) {
      _wsdlName = wsdlName;
   }

   /**
    * @param method the managed method
    */
   public MethodNameImpl(ManagedMethod method) {
      this(method.getWsdlName());
   }

   /**
    * @return the wsdl name
    */
   public String getWsdlName() {
      return _wsdlName;
   }
}

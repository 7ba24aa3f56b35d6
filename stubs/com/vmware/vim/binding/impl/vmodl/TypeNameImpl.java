/*
 * Stand-in for VMware's VIM binding type (not served): the name of a VMODL
 * type.
 */
package com.vmware.vim.binding.impl.vmodl;

import com.vmware.vim.binding.vmodl.TypeName;
import com.vmware.vim.vmomi.core.types.VmodlType;

/**
 * The name of a VMODL type.
 */
public class TypeNameImpl implements TypeName {

   private final String _wsdlName;
   private final VmodlType _type;

   /**
    * @param wsdlName the wsdl name of a type that is not resolved
    */
   public TypeNameImpl(String wsdlName) {
      _wsdlName = wsdlName;
      _type = null;
   }

   /**
    * @param type the VMODL type, or null
    */
   public TypeNameImpl(VmodlType type) {
      _wsdlName = type != null ? type.getWsdlName() : null;
      _type = type;
   }

   /**
    * @return the wsdl name
    */
   public String getWsdlName() {
      return _wsdlName;
   }

   /**
    * @return the Java class of the type, or null when it is not resolved
    */
   public Class<?> getTypeClass() {
      return _type != null ? _type.getTypeClass() : null;
   }

   /**
    * @return the Java class name of the type, or its wsdl name when it is
    *         not resolved
    */
   public String getName() {
      Class<?> typeClass = getTypeClass();
      return typeClass != null ? typeClass.getName() : _wsdlName;
   }
}

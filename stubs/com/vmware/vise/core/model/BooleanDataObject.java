/*
 * Stand-in for VMware's vSphere client core model (not served): a boxed boolean.
 */
package com.vmware.vise.core.model;

/**
 * A boxed boolean.
 */
public class BooleanDataObject extends DataObject {

   private boolean _value;

   /**
    * @return the value
    */
   public boolean isValue() {
      return _value;
   }

   /**
    * @param value the value
    */
   public void setValue(boolean value) {
      _value = value;
      valueSet();
   }
}

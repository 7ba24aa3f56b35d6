/*
 * Stand-in for VMware's vSphere client core model (not served): a boxed array.
 */
package com.vmware.vise.core.model;

/**
 * A boxed array.
 */
public class ArrayDataObject extends DataObject {

   private Object _value;

   /**
    * @return the value
    */
   public Object getValue() {
      return _value;
   }

   /**
    * @param value the value
    */
   public void setValue(Object value) {
      _value = value;
      valueSet();
   }
}

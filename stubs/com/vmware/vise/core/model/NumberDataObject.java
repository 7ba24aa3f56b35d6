/*
 * Stand-in for VMware's vSphere client core model (not served): a boxed number.
 */
package com.vmware.vise.core.model;

/**
 * A boxed number.
 */
public class NumberDataObject extends DataObject {

   private Number _value;

   /**
    * @return the value
    */
   public Number getValue() {
      return _value;
   }

   /**
    * @param value the value
    */
   public void setValue(Number value) {
      _value = value;
      valueSet();
   }
}

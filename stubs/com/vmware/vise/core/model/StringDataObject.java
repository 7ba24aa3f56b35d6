/*
 * Stand-in for VMware's vSphere client core model (not served): a boxed string.
 */
package com.vmware.vise.core.model;

/**
 * A boxed string.
 */
public class StringDataObject extends DataObject {

   private String _value;

   /**
    * @return the value
    */
   public String getValue() {
      return _value;
   }

   /**
    * @param value the value
    */
   public void setValue(String value) {
      _value = value;
      valueSet();
   }
}

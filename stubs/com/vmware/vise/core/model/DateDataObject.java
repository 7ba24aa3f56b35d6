/*
 * Stand-in for VMware's vSphere client core model (not served): a boxed date.
 */
package com.vmware.vise.core.model;

import java.util.Date;

/**
 * A boxed date.
 */
public class DateDataObject extends DataObject {

   private Date _value;

   /**
    * @return the value
    */
   public Date getValue() {
      return _value;
   }

   /**
    * @param value the value
    */
   public void setValue(Date value) {
      _value = value;
      valueSet();
   }
}

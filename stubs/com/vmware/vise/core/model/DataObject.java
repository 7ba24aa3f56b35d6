/*
 * Stand-in for VMware's vSphere client core model (not served): the base of
 * the boxed values that carry a property and whether it is unset.
 */
package com.vmware.vise.core.model;

/**
 * A boxed value. It is unset until a value, or isUnset false, is set; an
 * isUnset true that it is given stays, in whichever order the two are set.
 */
public abstract class DataObject {

   private Boolean _isUnset;
   private boolean _hasValue;

   /**
    * @return true when the value is unset
    */
   public boolean getIsUnset() {
      return _isUnset != null ? _isUnset.booleanValue() : !_hasValue;
   }

   /**
    * @param isUnset whether the value is unset
    */
   public void setIsUnset(boolean isUnset) {
      _isUnset = Boolean.valueOf(isUnset);
   }

   /**
    * Records that a value was set.
    */
   protected void valueSet() {
      _hasValue = true;
   }
}

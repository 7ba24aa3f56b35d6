package com.vmware.vise.messaging.amf;

import com.vmware.vim.binding.impl.vmodl.MethodNameImpl;
import com.vmware.vim.vmomi.core.types.ManagedMethod;
import com.vmware.vim.vmomi.core.types.VmodlTypeMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A wrapper to make {@code MethodName} objects serializable by Blaze DS.
 */
public class MethodNameWrapper extends MethodNameImpl {

   private static final long serialVersionUID = 1L;

   private static final Log _logger = LogFactory.getLog(MethodNameWrapper.class);

   private MethodNameImpl _methodName;

   private String _value;

   /**
    * Creates empty method name wrapper with empty name.
    */
   public MethodNameWrapper() {
      super("");
   }

   /**
    * Creates method name wrapper for specified method name.
    *
    * @param methodName method name to be wrapped
    */
   public MethodNameWrapper(MethodNameImpl methodName) {
      super(methodName.getWsdlName());
      _methodName = methodName;
   }

   /**
    * Gets method name value. If a wrapped method name exists, its WSDL name is returned.
    * Otherwise, the value that was set is returned.
    *
    * @return method name
    */
   public String getValue() {
      // A wrapped method name takes precedence over any value set by deserialization.
      if (_methodName != null) {
         return _methodName.getWsdlName();
      }

      return _value;
   }

   /**
    * Sets method name as specified string.
    *
    * @param value method name
    */
   public void setValue(String value) {
      _value = value;
   }

   /**
    * Initializes method name with VMomi`s method name that corresponds to the specified string.
    */
   public void initialize() {
      try {
         // Runs on every getObject call and rebuilds _methodName from _value each time.
         ManagedMethod method = VmodlTypeMap.Factory.getTypeMap().getManagedMethod(_value);
         _methodName = new MethodNameImpl(method);
      } catch (Exception e) {
         // On failure, _methodName keeps its earlier value, so getObject may return null.
         _logger.error("Unable to initialize MethodNameWrapper for " + _value + " Reason: " + e.getMessage());
      }
   }

   /**
    * Gets method name.
    *
    * @return method name
    */
   public MethodNameImpl getObject() {
      initialize();
      return _methodName;
   }

}

package com.vmware.vise.messaging.amf;

import com.vmware.vim.binding.impl.vmodl.TypeNameImpl;
import com.vmware.vim.vmomi.core.types.VmodlType;
import com.vmware.vim.vmomi.core.types.VmodlTypeMap;
import com.vmware.vise.messaging.util.ClassLoaderHelper;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A wrapper to make {@code TypeName} objects serializable by Blaze DS.
 */
public class TypeNameWrapper extends TypeNameImpl {

   private String _remoteClassName;

   private TypeNameImpl _typeName;

   private static final long serialVersionUID = 1L;

   private static final Log _logger = LogFactory.getLog(TypeNameWrapper.class);

   /**
    * Creates wrapper with empty name.
    */
   public TypeNameWrapper() {
      // The superclass name stays empty; the real type lives in _typeName.
      super("");
   }

   /**
    * Creates wrapper for specified {@code TypeNameImpl} object.
    *
    * @param typeName type name that should be wrapped
    */
   public TypeNameWrapper(TypeNameImpl typeName) {
      super("");
      _typeName = typeName;
      // Must follow the assignment above, because getName reads _typeName.
      _remoteClassName = getName();
   }

   /**
    * Retrieves remote class name.
    *
    * @return remote class name.
    */
   public String getRemoteClassName() {
      return _remoteClassName;
   }

   /**
    * Sets class name to be used on remote side.
    *
    * @param className the class name to be used on remote side.
    */
   public void setRemoteClassName(String className) {
      this._remoteClassName = className;
   }

   /**
    * Retrieves value of {@code TypeName} object.
    */
   public String getValue() {
      // Requires _typeName to be set, either by the wrapping constructor or by getObject.
      return _typeName.getWsdlName();
   }

   /**
    * Ignores the given value; the type name is resolved from the remote class name.
    * @param value value that is ignored
    */
   public void setValue(String value) {
   }

   @Override
   public Class<?> getTypeClass() {
      // Same requirement as getValue: _typeName must be set first.
      return _typeName.getTypeClass();
   }

   /**
    * Initializes this wrapper to delegate to a {@code TypeNameImpl} object
    * created for the remote class name, if none is set yet.
    */
   public void initialize() {
      // Unlike MethodNameWrapper, an existing type is kept and resolution happens at most once.
      if (_typeName == null) {
         _typeName = new TypeNameImpl(createVmodlType());
      }
   }

   /**
    * Gets the {@code TypeName} object.
    *
    *@return the  {@code TypeNameImpl} object.
    */
   public TypeNameImpl getObject() {
      initialize();
      return _typeName;
   }

   /**
    * Gets the name of {@code TypeNameImpl} object.
    *
    *@return the name of {@code TypeNameImpl} object.
    */
   @Override
   public String getName() {
      // Null before initialization, for example while a deserialized wrapper is still being filled
      // in.
      if (_typeName == null) {
         return null;
      }
      return _typeName.getName();
   }

   /**
    * Gets string representation of {@code TypeNameImpl} object.
    *
    *@return string representation of {@code TypeNameImpl} object.
    */
   @Override
   public String toString() {
      return getWsdlName();
   }

   /**
    * Creates {@code VmodlType}.
    *
    *@return the created {@code VmodlType} for the remote class name.
    */
   private VmodlType createVmodlType() {
      // Returns null when the name is missing or the class cannot be loaded or mapped. Those cases
      // are only logged.
      if (_remoteClassName != null) {
         try {
            Class<?> clazz = ClassLoaderHelper.loadClass(_remoteClassName);
            return VmodlTypeMap.Factory.getTypeMap().getVmodlType(clazz);
         } catch (Exception e) {
            _logger.warn("Failed to create vmodl type: "
                  + _remoteClassName + " Reason: " + e.getMessage());
         }
      } else {
         _logger.warn("TypeNameWrapper: remoteClassName is null!");
      }
      return null;
   }

}

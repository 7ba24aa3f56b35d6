package com.vmware.vise.messaging.util;

import com.vmware.vim.binding.impl.vmodl.KeyAnyValueImpl;
import com.vmware.vim.binding.vmodl.KeyAnyValue;

import flex.messaging.io.BeanProxy;

import java.util.List;
import java.util.Map;

/**
 * Utility methods for building VMODL {@link KeyAnyValue} arrays.
 */
public class VmodlHelper {

   /**
    * Constructs VMODL key anyValue object array for a given AS object.
    *
    * @param proxy The proxy used to read the properties of the instance
    *
    * @param instance The AS object that needs to be converted to VMODL key anyValue
    *
    * @return key anyValue object array for the given AS object, or null if it has
    *         no properties
    */
   public static KeyAnyValue[] constructKeyValuePairs(BeanProxy proxy, Object instance) {
      // Array order follows the proxy's property name order. A null or empty name list yields
      // null, not an empty array.
      List<String> propertyNames = proxy.getPropertyNames(instance);
      if(propertyNames == null || propertyNames.isEmpty())
         return null;

      KeyAnyValue[] args = new KeyAnyValue[propertyNames.size()];
      int index = 0;
      for (String property : propertyNames) {
         args[index] = newKeyValue(property, proxy.getValue(instance, property));
         index++;
      }
      return args;
   }

   public static KeyAnyValue[] constructKeyValuePairs(Map<String, Object> propInfo) {
      if(propInfo == null || propInfo.isEmpty())
         return null;

      // Array order follows the map's entrySet iteration order. A null or empty map yields null.
      KeyAnyValue[] args = new KeyAnyValue[propInfo.size()];
      int index = 0;
      for (Map.Entry<String, Object> entry : propInfo.entrySet()) {
         args[index] = newKeyValue(entry.getKey(), entry.getValue());
         index++;
      }
      return args;
   }

   public static KeyAnyValue newKeyValue(String key, Object value) {
      // The value is stored as given, with no conversion; null keys and values are passed through.
      KeyAnyValueImpl kv = new KeyAnyValueImpl();
      kv.setKey(key);
      kv.setValue(value);
      return kv;
   }
}

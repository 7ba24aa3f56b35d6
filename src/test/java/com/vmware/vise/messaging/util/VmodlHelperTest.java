/*
 * Checks that VmodlHelper.constructKeyValuePairs builds KeyAnyValue pairs from a bean's
 * properties, read through a BlazeDS BeanProxy, or from a map's entries. It also checks that the
 * method returns null when nothing is found.
 */
package com.vmware.vise.messaging.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.vmware.vim.binding.vmodl.KeyAnyValue;

import flex.messaging.io.BeanProxy;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class VmodlHelperTest {

   /** A bean with two properties. */
   public static class Host {
      public String getName() {
         return "esx-1";
      }

      public void setName(String name) {
      }

      public int getCpus() {
         return 8;
      }

      public void setCpus(int cpus) {
      }
   }

   @Test
   public void keyValuePairsComeFromBeanPropertiesOrMapEntries() {
      Map<String, Object> expected = new HashMap<String, Object>();
      expected.put("name", "esx-1");
      // Boxed as an Integer, so getCpus's int must come back as an Integer for the maps to be
      // equal.
      expected.put("cpus", 8);

      assertEquals(expected, toMap(
            VmodlHelper.constructKeyValuePairs(new BeanProxy(), new Host())));
      assertEquals(expected, toMap(VmodlHelper.constructKeyValuePairs(expected)));
      // Both an Object with no properties and an empty map give null rather than an empty array.
      assertNull(VmodlHelper.constructKeyValuePairs(new BeanProxy(), new Object()));
      assertNull(VmodlHelper.constructKeyValuePairs(
            Collections.<String, Object> emptyMap()));
   }

   private static Map<String, Object> toMap(KeyAnyValue[] pairs) {
      Map<String, Object> map = new HashMap<String, Object>();
      for (KeyAnyValue pair : pairs) {
         map.put(pair.getKey(), pair.getValue());
      }
      // Two pairs with the same key would collapse into one map entry, so this check catches
      // duplicate keys.
      assertEquals(pairs.length, map.size());
      return map;
   }
}

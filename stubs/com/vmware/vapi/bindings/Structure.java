/*
 * Stand-in for VMware's vAPI runtime type (not served): a vAPI structure.
 */
package com.vmware.vapi.bindings;

/**
 * A vAPI structure.
 */
public interface Structure {
}

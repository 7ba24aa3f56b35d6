/*
 * Stand-in for VMware's VIM binding type (not served): the base of VMODL data
 * objects, which are plain beans.
 */
package com.vmware.vim.binding.vmodl;

/**
 * Base class of the VMODL data objects.
 */
public abstract class DataObject {
}

/*
 * Stand-in for VMware's VIM binding type (not served): the name of a managed
 * method.
 */
package com.vmware.vim.binding.vmodl;

/**
 * The name of a VMODL managed method.
 */
public interface MethodName {
}

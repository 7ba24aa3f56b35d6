/*
 * Stand-in for VMware's VIM binding type (not served): a VMODL binary value.
 */
package com.vmware.vim.binding.vmodl;

/**
 * A VMODL binary value.
 */
public interface Binary {
}

/*
 * Stand-in for VMware's VIM binding type (not served): the name of a VMODL
 * type.
 */
package com.vmware.vim.binding.vmodl;

/**
 * The name of a VMODL type.
 */
public interface TypeName {
}

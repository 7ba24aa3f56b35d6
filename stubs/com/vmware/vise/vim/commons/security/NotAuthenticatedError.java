/*
 * Stand-in for VMware's vSphere client platform error (not served).
 */
package com.vmware.vise.vim.commons.security;

/**
 * Thrown when a request is not authenticated.
 */
public class NotAuthenticatedError extends RuntimeException {

   private static final long serialVersionUID = 1L;
}

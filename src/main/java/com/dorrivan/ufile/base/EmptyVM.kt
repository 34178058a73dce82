/*
 * A BaseVM with no members of its own, usable as a VM argument.
 */
package com.dorrivan.ufile.base

class EmptyVM : BaseVM()

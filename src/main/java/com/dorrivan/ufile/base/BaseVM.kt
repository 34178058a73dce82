/*
 * Shared ViewModel base, the VM bound of both binding base classes.
 */
package com.dorrivan.ufile.base

import androidx.lifecycle.ViewModel

open class BaseVM : ViewModel()

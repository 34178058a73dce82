package com.dorrivan.ufile.utils

/**
 * Declares an empty singleton object with no members or state.
 */
object Knowledge

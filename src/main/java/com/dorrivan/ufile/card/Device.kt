/*
 * Holds one storage entry: a numeric kind, a display label and a path.
 */
package com.dorrivan.ufile.card

data class Device(val type:Int, val name: String, val path: String)  //描述外设

/*
 * Describes one storage entry by a type code, a display name and a path.
 */
package com.dorrivan.ufile.picker

data class Device(val type:Int,val name:String,val path:String)

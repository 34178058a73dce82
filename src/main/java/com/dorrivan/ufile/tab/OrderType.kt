/*
 * Sort keys that OrderByPop offers and passes back to its caller.
 */
package com.dorrivan.ufile.tab

enum class OrderType {
    NAME, SIZE, MODIFY_TIME, TYPE, ;
}

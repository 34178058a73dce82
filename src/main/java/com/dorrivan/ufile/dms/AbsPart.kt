package com.dorrivan.ufile.dms

abstract class AbsPart{
    /**
     * Called on the UI thread from ActionPanel; reqId goes back through callback.
     */
    abstract  fun handler(action:String, param:String,reqId:String)
}

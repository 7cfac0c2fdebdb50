/*
 * Holds one share option as an integer resource id plus its share text.
 */
package com.evrovia.allpointsrewards.model

data class ShareItItem(val resId:Int,val shareOnText:String)

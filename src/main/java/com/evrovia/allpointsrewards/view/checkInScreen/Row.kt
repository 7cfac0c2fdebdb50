/*
 * Open base for adapter rows; CheckInAdapter chooses each row's layout from its runtime subclass.
 */
package com.evrovia.allpointsrewards.view.checkInScreen

internal open class Row

/*
 * Marker type for pay-list rows, such as ToggleItem and Selectable.
 */
package com.evrovia.allpointsrewards.view.mobilePay.mobilePayV1.pay

interface PayItem

/*
 * Checks a pay item list where only Selectable items can fail the check.
 */
package com.evrovia.allpointsrewards.view.mobilePay.mobilePayV1.pay

/**
 * Items that are not Selectable count as valid, so an empty list is true.
 */
fun List<PayItem>.isAllCardsValid() = all { (it as? Selectable)?.isSelected() ?: true }

/*
 * Enumerates receipt actions; the only value shown is a back press.
 */
package com.evrovia.allpointsrewards.view.mobilePay.mobilePayV2.receipts

enum class ReceiptsAction {
    OnBackPressed,
}

/*
 * Opens the status URL in WebViewActivity with a close icon when the status text is tapped,
 * starting it from the target view's context.
 */
package com.evrovia.allpointsrewards.view.cardManagement

import android.view.View
import com.evrovia.allpointsrewards.view.webViewActivity.WebViewActivity
import com.evrovia.ontherun.R

internal class StatusUrlClickListener(
  private val url: String,
  color: Int,
  fragment: ModifyRewardCardFragment,
  private val targetView: View
):
  View.OnClickListener
{
  override fun onClick(v: View?){
    val intent = WebViewActivity.createUrlIntent(url, null, R.drawable.ic_close)
    targetView.context.startActivity(intent)
  }
}

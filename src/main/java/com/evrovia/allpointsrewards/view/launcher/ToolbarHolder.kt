/*
 * Holds an activity and its toolbar; the toolbar stays unset until assigned, and reading it before
 * then throws.
 */
package com.evrovia.allpointsrewards.view.launcher

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

class ToolbarHolder(val activity: AppCompatActivity) {
    lateinit var toolbar: Toolbar
}

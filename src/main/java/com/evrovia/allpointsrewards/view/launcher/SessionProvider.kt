/*
 * Exposes the ToolbarHolder this holder supplies.
 */
package com.evrovia.allpointsrewards.view.launcher

interface SessionProvider {
    var toolbarMixin: ToolbarHolder
}

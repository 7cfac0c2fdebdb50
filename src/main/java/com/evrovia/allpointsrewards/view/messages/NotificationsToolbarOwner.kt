package com.evrovia.allpointsrewards.view.messages

/**
 * Method Description: The interface providing the notifications toolbar mixin
 */
interface NotificationsToolbarOwner {

    /**
     * Implemented by screens that show the notifications bell in their toolbar.
     */
    var notificationsToolbarMixin : NotificationsToolbarHolder
}

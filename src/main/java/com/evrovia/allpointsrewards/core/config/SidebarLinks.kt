/*
 * Wraps the list of sidebar entries parsed from stored JSON.
 */
package com.evrovia.allpointsrewards.core.config

open class SidebarLinks(val links: List<SidebarLink>)

package com.evrovia.allpointsrewards.model

/**
 * One entry of a consumer's alert type list. The app reads none of its fields, so none are
 * declared.
 */
class AlertTypeList

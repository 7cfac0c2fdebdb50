package com.evrovia.allpointsrewards.model

/**
 * One master category of deals or places. The app reads none of its fields, so none are declared.
 */
class Categories

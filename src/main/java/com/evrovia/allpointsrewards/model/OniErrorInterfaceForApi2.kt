/*
 * Same error pair as OniErrorInterface, with lower-camel-case names for oniErrorSingleForApi2.
 */
package com.evrovia.allpointsrewards.model

interface OniErrorInterfaceForApi2 {

    val errorMessage: String?
    val errorCode: String?
}

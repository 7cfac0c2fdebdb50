package com.evrovia.allpointsrewards.model

import com.evrovia.allpointsrewards.view.dialogs.DialogException
import io.reactivex.Single

// An error code other than "False" or a non-blank message marks a failed call
val <T : OniErrorInterface> T.oniErrorSingle: Single<T>
    get() = if ((ErrorCode != null && ErrorCode != "False") || !ErrorMessage.isNullOrBlank()) {
        // Message and code both travel to the dialog, either may be null.
        Single.error(DialogException(ErrorMessage, ErrorCode))
    } else
        Single.just(this)

/**
 * Same rule as oniErrorSingle: a code other than "False" or a non-blank message fails.
 */
val <T : OniErrorInterfaceForApi2> T.oniErrorSingleForApi2: Single<T>
    get() = if ((errorCode != null && errorCode != "False") || !errorMessage.isNullOrBlank()) {
        Single.error(DialogException(errorMessage, errorCode))
    } else
        Single.just(this)

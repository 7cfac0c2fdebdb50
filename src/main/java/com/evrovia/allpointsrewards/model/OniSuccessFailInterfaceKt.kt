/*
 * Turns a success-flag response into a Single that emits it or fails with a DialogException.
 */
package com.evrovia.allpointsrewards.model

import com.evrovia.allpointsrewards.view.dialogs.DialogException
import com.evrovia.allpointsrewards.view.nullIfBlank
import io.reactivex.Single

/**
 * A null success passes; any other non-"true" string, case ignored, fails. A blank message falls
 * back to errorMessage, then "Oni Error".
 */
val <T : OniSuccessFailInterface> T.oniErrorSingle: Single<T>
    get() = if (success?.toBoolean() == false) {
        Single.error(DialogException(message?.nullIfBlank() ?: this.errorMessage ?: "Oni Error"))
    } else
        Single.just(this)

package com.evrovia.allpointsrewards.view.mobilePay.mobilePayV2

import android.util.Base64
import com.evrovia.allpointsrewards.model.Tokens
import io.reactivex.functions.Function
import java.nio.charset.StandardCharsets

object BasicAuthHeaderBuilder : Function<Tokens, String> {
    override fun apply(tokens: Tokens): String {
        val base64Key = tokens.apiToken
        // NO_WRAP matches an encoding without line breaks in the stored token.
        val decodedBytes = Base64.decode(base64Key, Base64.NO_WRAP)
        val decode = String(decodedBytes, StandardCharsets.UTF_8)
        // The header carries only the part after the colon of the decoded token.
        return "Basic ${decode.split(":")[1]}"
    }
}

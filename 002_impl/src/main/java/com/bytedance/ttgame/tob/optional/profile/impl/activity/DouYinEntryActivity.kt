/*
 * An entry with no UI: it reads the answer from its intent, hands it to ProfileCallbackHolder and
 * closes at once.
 */
package com.bytedance.ttgame.tob.optional.profile.impl.activity

import android.app.Activity
import android.os.Bundle
import jaldalix.optional.profile.ProfileCallbackHolder

/**
 * The entry the Douyin app answers a jump to (the jump requests' callerLocalEntry). Its answer, the
 * extras error_code (0: done) and error_msg, completes the jump's held callback; then it finishes.
 */
class DouYinEntryActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing error_code reads as -9999, which complete treats as a failure and
        // ProfileErrorMessages names unknown error.
        ProfileCallbackHolder.getInstance().complete(intent.getIntExtra("error_code", -9999), intent.getStringExtra("error_msg"))
        finish()
    }
}

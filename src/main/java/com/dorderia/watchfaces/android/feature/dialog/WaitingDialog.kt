/*
 * Shows the waiting layout as a modal dialog with a transparent, untitled window, which the user
 * cannot dismiss and the caller must close.
 */
package com.dorderia.watchfaces.android.feature.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Window
import android.view.WindowManager
import com.dorderia.watchfaces.android.databinding.DialogWaitingBinding

class WaitingDialog(internal val context: Context) : Dialog(context) {

    private lateinit var binding: DialogWaitingBinding

    /**
     * These window settings are made here because requestFeature must run before any content is
     * set, and setContentView only happens later in onCreate.
     */
    init {
        window?.run {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            requestFeature(Window.FEATURE_NO_TITLE)
            setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DialogWaitingBinding.inflate(layoutInflater, null, false)
        setContentView(binding.root)
        // Back presses and touches outside the dialog do not close it.
        setCancelable(false)
    }
}

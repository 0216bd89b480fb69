/*
 * Inflates the change-password layout; no input handling or service calls are attached on this
 * screen.
 */
package com.dorbetia.tqhb.user

import android.os.Bundle
import com.dorbetia.publib.base.BaseActivity
import com.dorbetia.tqhb.R

class ChangePassWordActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_password)
    }
}

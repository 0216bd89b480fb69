/*
 * Shows the registration layout and adds no behaviour beyond what BaseActivity provides.
 */
package com.dorbetia.tqhb.user

import android.os.Bundle

import com.dorbetia.publib.base.BaseActivity
import com.dorbetia.tqhb.R

class RegisterActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register)
    }
}

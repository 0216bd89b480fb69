/*
 * Screen that adds nothing to BaseActivity's own creation step beyond calling it.
 */
package com.dorbetia.tqhb.mine

import android.os.Bundle

import com.dorbetia.publib.base.BaseActivity

class AboutMeActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

    }

}

/*
 * Offers a product to the system share sheet as plain text: the title as subject, and the share
 * text followed by the link as body.
 */
package com.dorbetia.tqhb

import android.app.Activity
import android.content.Intent

object ShareManager {

    class ShareProduct {
        var title: String? = null
        var shareText: String? = null
        var link: String? = null
    }

    fun shareDialog(activity: Activity, product: ShareProduct) {
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "text/plain"
        intent.putExtra(Intent.EXTRA_SUBJECT, product.title ?: "")
        intent.putExtra(Intent.EXTRA_TEXT, (product.shareText ?: "") + " " + (product.link ?: ""))
        activity.startActivity(Intent.createChooser(intent, product.title ?: ""))
    }
}

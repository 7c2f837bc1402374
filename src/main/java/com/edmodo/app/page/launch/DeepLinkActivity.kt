/*
 * Receives a link intent and passes its URI, which may be null, to DeepLinkUtil along with finish
 * as a callback.
 */
package com.edmodo.app.page.launch

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.edmodo.app.util.DeepLinkUtil
import com.edmodo.network.http.Guest

@Guest
class DeepLinkActivity: FragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        DeepLinkUtil.handleLink(
            this,
            intent?.data,
            ::finish
        )
    }
}

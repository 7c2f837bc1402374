/*
 * Checks CacheHelper's parcel cache through both its object methods and the Bundle extensions:
 * each bundle gives back the very instance stored under "token" (assertSame, not an equal copy),
 * two bundles keep their own values, a copied bundle still finds the value, and putting null
 * empties the key.
 */
package com.edmodo.library.util.cache

import android.app.Application
import android.os.Bundle
import com.edmodo.app.model.datastructure.OmniauthResponse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CacheHelperTest {
    @Test fun parcelCacheKeepsValuesByOwnerAndKeyBehindTheBundle() {
        val first = OmniauthResponse("google", "a", null, 0, 0)
        val second = OmniauthResponse("office", "b", null, 0, 0)
        val firstBundle = Bundle()
        val secondBundle = Bundle()
        CacheHelper.putParcelCache(firstBundle, Any(), "token", first)
        secondBundle.putParcelCache(Any(), "token", second)

        assertSame(first, CacheHelper.getParcelCache(firstBundle, "token"))
        assertSame(second, secondBundle.getParcelCache("token"))
        // A copy of the bundle, as a recreated screen gets, still finds the value.
        assertSame(first, Bundle(firstBundle).getParcelCache("token"))

        // The value was stored with another owner object, yet the test expects this null put under
        // `this` to clear the key all the same.
        firstBundle.putParcelCache(this, "token", null)
        assertNull(firstBundle.getParcelCache("token"))
    }
}

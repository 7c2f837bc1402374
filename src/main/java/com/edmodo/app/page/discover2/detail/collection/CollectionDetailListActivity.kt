/*
 * Hosts CollectionDetailListFragment for one collection. The intent built by createIntent carries
 * the collection id and content type. createMainContentFragment reads both and hands them to the
 * fragment, and getPath builds its path from the id.
 */
package com.edmodo.app.page.discover2.detail.collection

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.edmodo.androidlibrary.R
import com.edmodo.app.Edmodo
import com.edmodo.app.base.ActivityExtension
import com.edmodo.app.base.BaseSingleFragmentActivity

class CollectionDetailListActivity: BaseSingleFragmentActivity() {
  private var mCollectionId: Long = 0
  private var mContentType: Int = 0

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    setTitle(R.string.collection)

    ActivityExtension.showBackButton(this, R.drawable.baseline_close_black_24)

    mContentType = intent.getIntExtra("content_type", 0)
  }

  override fun createMainContentFragment(): Fragment {
    // The id is read only here, not in onCreate. getPath returns null whenever the id is still 0,
    // either before this runs or when the extra is absent.
    mCollectionId = intent.getLongExtra("collection_id", 0)
    mContentType = intent.getIntExtra("content_type", 0)

    return CollectionDetailListFragment.newInstance(mCollectionId, mContentType)
  }

  override fun getPath(): String?{
    return if (mCollectionId != 0L) {
      "discover/collections/$mCollectionId"
    } else {
      null
    }
  }

  companion object {
    fun createIntent(collectionId: Long, contentType: Int): Intent {
      val intent = Intent(Edmodo.getInstance(), CollectionDetailListActivity::class.java)

      intent.putExtra("collection_id", collectionId)
      intent.putExtra("content_type", contentType)

      return intent
    }
  }
}

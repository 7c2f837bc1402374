/*
 * Binds a layout whose linear root holds one included delete-account row, exposing that row as its
 * own nested binding rather than as a plain view. Inflation funnels into bind, which finds the row
 * by ID and hands it to the row binding's bind.
 */
package com.edmodo.androidlibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.edmodo.androidlibrary.R;

public final class SettingsDeleteAccountBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final SettingsDeleteAccountItemBinding deleteAccount;

  private SettingsDeleteAccountBinding(@NonNull LinearLayout rootView,
      @NonNull SettingsDeleteAccountItemBinding deleteAccount) {
    this.rootView = rootView;
    this.deleteAccount = deleteAccount;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingsDeleteAccountBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingsDeleteAccountBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.settings_delete_account, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingsDeleteAccountBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.deleteAccount;
      // Looked up as a plain View because its children are resolved by the nested binding, which
      // throws its own missing-ID exception if the row lacks icon, ivArrow or tvName.
      View deleteAccount = rootView.findViewById(id);
      if (deleteAccount == null) {
        break missingId;
      }
      SettingsDeleteAccountItemBinding binding_deleteAccount = SettingsDeleteAccountItemBinding.bind(deleteAccount);

      // The root cast throws ClassCastException unless the passed view is a LinearLayout.
      return new SettingsDeleteAccountBinding((LinearLayout) rootView, binding_deleteAccount);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

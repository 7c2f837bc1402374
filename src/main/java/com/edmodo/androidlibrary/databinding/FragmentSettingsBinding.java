/*
 * Holds direct references to the views of a settings screen: a scrolling root with cards, name
 * fields, an email label, a progress bar and a row container. Callers either inflate the layout
 * through one of the two inflate methods, which both end in bind, or pass an already inflated root
 * to bind. bind looks up every required child by ID and builds the instance only if all are found.
 * The public fields are final and set once in the private constructor, so they are never null on a
 * constructed binding.
 */
package com.edmodo.androidlibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;

import com.edmodo.androidlibrary.R;

public final class FragmentSettingsBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot typed as ScrollView, so callers get the concrete root
   * type without casting.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final CardView cardViewDeleteAccount;

  @NonNull
  public final CardView cardviewLogOut;

  @NonNull
  public final CardView cardviewResetPassword;

  @NonNull
  public final ImageView imageviewEdit;

  @NonNull
  public final CardView notificationSettings;

  @NonNull
  public final TextView parentEmail;

  /**
   * The two name fields are EditText and so accept input, while the email field is a TextView.
   */
  @NonNull
  public final EditText parentFirstName;

  @NonNull
  public final EditText parentLastName;

  @NonNull
  public final ProgressBar progressbar;

  @NonNull
  public final CardView showFcmToken;

  @NonNull
  public final LinearLayout studentsLinearLayout;

  @NonNull
  public final CardView submitFeedback;

  @NonNull
  public final TextView textViewDeleteAccount;

  @NonNull
  public final TextView textviewCancel;

  @NonNull
  public final TextView textviewSave;

  private FragmentSettingsBinding(@NonNull ScrollView rootView,
      @NonNull CardView cardViewDeleteAccount, @NonNull CardView cardviewLogOut,
      @NonNull CardView cardviewResetPassword, @NonNull ImageView imageviewEdit,
      @NonNull CardView notificationSettings, @NonNull TextView parentEmail,
      @NonNull EditText parentFirstName, @NonNull EditText parentLastName,
      @NonNull ProgressBar progressbar, @NonNull CardView showFcmToken,
      @NonNull LinearLayout studentsLinearLayout, @NonNull CardView submitFeedback,
      @NonNull TextView textViewDeleteAccount, @NonNull TextView textviewCancel,
      @NonNull TextView textviewSave) {
    this.rootView = rootView;
    this.cardViewDeleteAccount = cardViewDeleteAccount;
    this.cardviewLogOut = cardviewLogOut;
    this.cardviewResetPassword = cardviewResetPassword;
    this.imageviewEdit = imageviewEdit;
    this.notificationSettings = notificationSettings;
    this.parentEmail = parentEmail;
    this.parentFirstName = parentFirstName;
    this.parentLastName = parentLastName;
    this.progressbar = progressbar;
    this.showFcmToken = showFcmToken;
    this.studentsLinearLayout = studentsLinearLayout;
    this.submitFeedback = submitFeedback;
    this.textViewDeleteAccount = textViewDeleteAccount;
    this.textviewCancel = textviewCancel;
    this.textviewSave = textviewSave;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // Passing no parent means the root gets no layout parameters from a container and is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, so the root is attached only by the addView
    // below; a non-null parent still supplies layout parameters for the root.
    View root = inflater.inflate(R.layout.fragment_settings, parent, false);
    // attachToParent set to true needs a non-null parent, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // Lookups run on the fresh root, so a layout lacking any required ID fails here with the
    // NullPointerException thrown by bind.
    return bind(root);
  }

  @NonNull
  public static FragmentSettingsBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is assigned before each lookup, so when one returns null and break leaves the labeled
    // block, id still holds the absent view's ID. Only the first missing view in this order is
    // reported: if both parentEmail and progressbar are absent, the message names parentEmail.
    missingId: {
      id = R.id.cardViewDeleteAccount;
      CardView cardViewDeleteAccount = rootView.findViewById(id);
      if (cardViewDeleteAccount == null) {
        break missingId;
      }

      id = R.id.cardviewLogOut;
      CardView cardviewLogOut = rootView.findViewById(id);
      if (cardviewLogOut == null) {
        break missingId;
      }

      id = R.id.cardviewResetPassword;
      CardView cardviewResetPassword = rootView.findViewById(id);
      if (cardviewResetPassword == null) {
        break missingId;
      }

      id = R.id.imageviewEdit;
      ImageView imageviewEdit = rootView.findViewById(id);
      if (imageviewEdit == null) {
        break missingId;
      }

      id = R.id.notificationSettings;
      CardView notificationSettings = rootView.findViewById(id);
      if (notificationSettings == null) {
        break missingId;
      }

      id = R.id.parentEmail;
      TextView parentEmail = rootView.findViewById(id);
      if (parentEmail == null) {
        break missingId;
      }

      id = R.id.parentFirstName;
      EditText parentFirstName = rootView.findViewById(id);
      if (parentFirstName == null) {
        break missingId;
      }

      id = R.id.parentLastName;
      EditText parentLastName = rootView.findViewById(id);
      if (parentLastName == null) {
        break missingId;
      }

      id = R.id.progressbar;
      ProgressBar progressbar = rootView.findViewById(id);
      if (progressbar == null) {
        break missingId;
      }

      id = R.id.showFcmToken;
      CardView showFcmToken = rootView.findViewById(id);
      if (showFcmToken == null) {
        break missingId;
      }

      id = R.id.studentsLinearLayout;
      LinearLayout studentsLinearLayout = rootView.findViewById(id);
      if (studentsLinearLayout == null) {
        break missingId;
      }

      id = R.id.submitFeedback;
      CardView submitFeedback = rootView.findViewById(id);
      if (submitFeedback == null) {
        break missingId;
      }

      id = R.id.textViewDeleteAccount;
      TextView textViewDeleteAccount = rootView.findViewById(id);
      if (textViewDeleteAccount == null) {
        break missingId;
      }

      id = R.id.textviewCancel;
      TextView textviewCancel = rootView.findViewById(id);
      if (textviewCancel == null) {
        break missingId;
      }

      id = R.id.textviewSave;
      TextView textviewSave = rootView.findViewById(id);
      if (textviewSave == null) {
        break missingId;
      }

      // Reached only when all fifteen lookups succeeded; the cast throws ClassCastException if the
      // passed root is not a ScrollView.
      return new FragmentSettingsBinding((ScrollView) rootView, cardViewDeleteAccount,
          cardviewLogOut, cardviewResetPassword, imageviewEdit, notificationSettings, parentEmail,
          parentFirstName, parentLastName, progressbar, showFcmToken, studentsLinearLayout,
          submitFeedback, textViewDeleteAccount, textviewCancel, textviewSave);
    }
    // Turns the numeric ID into its full resource name, so the exception text names the missing
    // view instead of giving a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Holds the settings a DialogBuilder reads when it builds a dialog: context, theme, cancel flag,
 * size, gravity, animation, a tag and a callback. The constructor fills in the theme and cancel
 * flag; width, height, gravity and animation stay 0 and the callback stays null until setParams
 * sets all of them together.
 */
package com.belrozo.videobox.view.mm;

import android.content.Context;

import us.zoom.androidlib.R;

/**
 * Parameters for a {@link DialogBuilder}.
 */
final class DialogParams {
  /**
   * Null until setOwner is called after construction.
   */
  private DialogBuilder owner;
  private Context context;
  private int themeResId;
  private boolean cancelable;
  private int widthPx;
  private int heightPx;
  private int gravityValue;
  private int animationStyle;
  private Object tag;
  private DialogBuilder.DialogCallback callback;

  /**
   * Starts from the library's transparent dialog style with cancel allowed, so a caller that
   * changes nothing gets a cancelable transparent dialog.
   */
  DialogParams(Context context) {
    this.themeResId = R.style.ZMDialog_Material_Transparent;
    this.context = context;
    this.cancelable = true;
  }

  public Context getContext() { return this.context; }

  private void setContext(Context context) {
    this.context = context;
  }

  private void setCancelable(boolean cancelable) {
    this.cancelable = cancelable;
  }

  public boolean isCancelable() {
    return this.cancelable;
  }

  public int getThemeResId() { return this.themeResId; }

  private void setThemeResId(int themeResId) {
    this.themeResId = themeResId;
  }

  public void setOwner(DialogBuilder owner) {
    this.owner = owner;
  }

  public DialogBuilder getOwner() { return this.owner; }

  public int getWidthPx() {
    return this.widthPx;
  }

  private void setWidthPx(int widthPx) {
    this.widthPx = widthPx;
  }

  public int getHeightPx() {
    return this.heightPx;
  }

  private void setHeightPx(int heightPx) {
    this.heightPx = heightPx;
  }

  public int getGravityValue() {
    return this.gravityValue;
  }

  private void setGravityValue(int gravityValue) {
    this.gravityValue = gravityValue;
  }

  public int getAnimationStyle() {
    return this.animationStyle;
  }

  private void setAnimationStyle(int animationStyle) {
    this.animationStyle = animationStyle;
  }

  public Object getTag() { return this.tag; }

  public void setTag(Object tag) { this.tag = tag; }

  public DialogBuilder.DialogCallback getCallback() { return this.callback; }

  /**
   * Overwrites all five values in one call with no merge, so an argument passed as 0 or null
   * replaces whatever was stored before.
   */
  public void setParams(int widthPx, int heightPx, int gravityValue, int animationStyle, DialogBuilder.DialogCallback callback) {
    this.widthPx = widthPx;
    this.heightPx = heightPx;
    this.gravityValue = gravityValue;
    this.animationStyle = animationStyle;
    this.callback = callback;
  }
}

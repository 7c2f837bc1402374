/*
 * Builds and shows one pinned-message bar for a chat screen, choosing the bar's text and icon from
 * the message's numeric type. showPinnedMessage sends each type group to its own build method.
 * Each builder falls back to buildDefaultBar when the fields it needs are missing, and every built
 * bar passes through attachListeners so that taps and closes reach the registered
 * PinMessageClickListener. The last bar set and its message are kept in currentBar and
 * currentMessage, which buildTextBar reads to skip rebuilding an identical text pin. reset clears
 * that state without touching the bar on screen, while dismiss hides the bar but keeps the state.
 */
package com.belrozo.videobox.view.mm;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import com.belrozo.videobox.ptapp.PTApp;
import com.belrozo.videobox.ptapp.mm.ZoomChatSession;
import com.belrozo.videobox.ptapp.mm.ZoomMessage;
import com.belrozo.videobox.ptapp.mm.ZoomMessenger;
import com.belrozo.videobox.util.ImageFileUtil;
import com.belrozo.videobox.util.MessagePreviewHelper;
import com.belrozo.videobox.util.PreviewImageSpan;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import us.zoom.androidlib.utils.ZmMimeTypeUtils;
import us.zoom.androidlib.utils.ZmStringUtils;
import us.zoom.videomeetings.R;

public final class PinMessageBarHelper {
   
   /**
    * Used for the string and color resource lookups in the builders.
    */
   private Context context;
   /**
    * Message behind the bar last set by showPinnedMessage; buildTextBar compares against it, and
    * only reset clears it.
    */
   private MMMessageItem currentMessage;
   /**
    * Bar last set by showPinnedMessage; show and dismiss act on it and do nothing while it is
    * null.
    */
   private ZMSnackbarBar currentBar;

   /**
    * Callbacks fired from the listeners added in attachListeners; each one receives the message
    * its bar was built for, not whatever currentMessage holds when the bar is tapped.
    */
   public interface PinMessageClickListener {
      /**
       * 点击置顶消息
       */
      void onPinClick(MMMessageItem messageItem);
      /**
       * 关闭置顶消息
       */
      void onPinClose(MMMessageItem messageItem);
   }

   /**
    * May be null or replaced at any time; the bar listeners read this field when tapped, so a
    * listener set after a bar is shown still gets its events.
    */
   private PinMessageClickListener clickListener;
   
   public PinMessageBarHelper(Context context) {
      this.context = context;
   }

   /**
    * 显示置顶消息
    */
   public final void showPinnedMessage(final ViewGroup viewGroup, MMMessageItem pinMessage) {
      
      // A null message leaves the current bar and current message untouched.
      if (pinMessage == null) {
         return;
      }
      ZMSnackbarBar zmSnackbarBar = null;
      final MMMessageItem messageItem = pinMessage;
      int messageType = messageItem.messageType;
      // Types with no case here, such as 6, fall to buildDefaultBar and show the generic pin
      // label.
      switch (messageType) {
         case 0:
         case 1:
            //文本
            zmSnackbarBar = buildPlainTextBar(viewGroup, messageItem);
            break;
         case 2:
         case 3:
         case 56:
         case 57:
            //语音条
            zmSnackbarBar = buildVoiceBar(viewGroup, messageItem);
            break;
         case 4:
         case 5:
         case 27:
         case 28:
            //链接预览
            zmSnackbarBar = buildLinkPreviewBar(viewGroup, messageItem);
            break;
         case 10:
         case 11:
            //文件
            zmSnackbarBar = buildFileNameBar(viewGroup, messageItem);
            break;
         case 21:
         case 22:
         case 23:
         case 40:
         case 43:
         case 44:
            //音视频通话
            zmSnackbarBar = buildCallBar(viewGroup, messageItem);
            break;
         case 34:
         case 35:
            //文本
            zmSnackbarBar = buildPlainTextBar(viewGroup, messageItem);
            break;
         case 37:
         case 38:
            //带内容预览的文件
            zmSnackbarBar = buildChatFileBar(viewGroup, messageItem);
            break;
         case 45:
         case 46:
            //文件
            zmSnackbarBar = buildFileBar(viewGroup, messageItem);
            break;
         case 48:
            //消息已删除
            zmSnackbarBar = buildDeletedBar(viewGroup, messageItem);
            break;
         case 50:
            //无法展示的消息
            zmSnackbarBar = buildUnableShowBar(viewGroup, messageItem);
            break;
         case 52:
            zmSnackbarBar = buildFileDisabledBar(viewGroup, messageItem);
            break;
         default:
            zmSnackbarBar = buildDefaultBar(viewGroup, messageItem);
      }
      //设置新的置顶消息
      if (zmSnackbarBar != null) {
         // buildTextBar returns null for a repeated text pin, so the existing bar and
         // currentMessage stay as they are and show is not called again.
         currentBar = zmSnackbarBar;
         currentMessage = messageItem;
         show();
      }
   }
   /**
    * Fallback for unlisted types and for every builder whose required fields are missing; it reads
    * nothing from the message except what attachListeners captures.
    */
   private ZMSnackbarBar buildDefaultBar(final ViewGroup viewGroup, final MMMessageItem messageItem) {
      ZMSnackbarBar zmSnackbarBar;
      String defaultPinTxt = context.getString(R.string.zm_lbl_default_pin_message_196619);
      zmSnackbarBar = ZMSnackbarBar.make(viewGroup, defaultPinTxt, -2);
      zmSnackbarBar = attachListeners(zmSnackbarBar, messageItem);
      return zmSnackbarBar;
   }

   /**
    * 构建通话的置顶消息
    */
   private ZMSnackbarBar buildCallBar(ViewGroup viewGroup,
         final MMMessageItem messageItem) {
      // 如果内容是空,显示默认的内容
      if (messageItem.messageBody == null) {
         return buildDefaultBar(viewGroup, messageItem);
      }
      ZMSnackbarBar zmSnackbarBar;
      CharSequence body = messageItem.messageBody;
      int messageType = messageItem.messageType;
      // Types 21, 22, 23, 40 and 43 replace the body with a fixed localized label; type 44 has no
      // case, so its own messageBody is shown.
      switch (messageType) {
         //未接来电
         case 21:
            body = context.getString(R.string.zm_mm_miss_call);
            break;
         //接听电话
         case 22:
            body = context.getString(R.string.zm_mm_accepted_call_35364);
            break;
         //拒绝电话
         case 23:
            body = context.getString(R.string.zm_mm_declined_call);
            break;
         //未知消息类型
         case 40:
            body = context.getString(R.string.zm_mm_unknow_call_35364);
            break;
         //呼叫取消
         case 43:
            body = context.getString(R.string.zm_mm_cancel_call_46218);
            break;
      }
      zmSnackbarBar = ZMSnackbarBar.make(viewGroup, body, -2);
      zmSnackbarBar = attachListeners(zmSnackbarBar, messageItem);
      return zmSnackbarBar;
   }

   /**
    * 消息无法显示
    */
   private ZMSnackbarBar buildUnableShowBar(ViewGroup viewGroup,
         final MMMessageItem messageItem) {
      ZMSnackbarBar zmSnackbarBar;
      zmSnackbarBar = ZMSnackbarBar.make(viewGroup, context.getString(R.string.zm_lbl_thread_unable_show_88133),
            -2);
      zmSnackbarBar = attachListeners(zmSnackbarBar, messageItem);
      return zmSnackbarBar;
   }

   /**
    * 消息已删除
    */
   private ZMSnackbarBar buildDeletedBar(ViewGroup viewGroup,
         final MMMessageItem messageItem) {
      ZMSnackbarBar zmSnackbarBar;
      zmSnackbarBar = ZMSnackbarBar.make(viewGroup, context.getString(R.string.zm_lbl_thread_deleted_88133),
            -2);
      zmSnackbarBar = attachListeners(zmSnackbarBar, messageItem);
      return zmSnackbarBar;
   }

   /**
    * 不能传文件
    */
   private ZMSnackbarBar buildFileDisabledBar(ViewGroup viewGroup,
         MMMessageItem messageItem) {
      // The localized format string takes fileTransferText as its argument, so a null or empty
      // text shows the default bar instead.
      if (ZmStringUtils.isEmptyOrNull(messageItem.fileTransferText)) {
         return buildDefaultBar(viewGroup, messageItem);
      }
      ZMSnackbarBar zmSnackbarBar;
      zmSnackbarBar = ZMSnackbarBar.make(viewGroup, context.getString(
            R.string.zm_msg_file_transfer_disabled_86061, messageItem.fileTransferText),
            -2);
      zmSnackbarBar = attachListeners(zmSnackbarBar, messageItem);
      return zmSnackbarBar;
   }

   /**
    * 带内容预览的文件
    */
   private ZMSnackbarBar buildChatFileBar(ViewGroup viewGroup,
         MMMessageItem messageItem) {
      ZMSnackbarBar zmSnackbarBar;
      // Every lookup below must succeed to reach a message with a local file; a missing messenger,
      // session, message or local path falls back to the default bar.
      if (messageItem.fileInfo == null) {
         return buildDefaultBar(viewGroup, messageItem);
      }
      ZoomMessenger zoomMessenger = PTApp.getInstance().getZoomMessenger();
      if (zoomMessenger == null) {
         return buildDefaultBar(viewGroup, messageItem);
      }
      //获取消息所在的聊天
      ZoomChatSession sessionById = zoomMessenger.getSessionById(messageItem.sessionId);
      if (sessionById == null) {
         return buildDefaultBar(viewGroup, messageItem);
      }
      ZoomMessage zoomMessage = sessionById.getMessageById(messageItem.messageId);
      if (zoomMessage == null || TextUtils.isEmpty(zoomMessage.getLocalFilePath())) {
         return buildDefaultBar(viewGroup, messageItem);
      }
      // The content is the first preview text, with ... appended when more than one text exists; a
      // null or empty list leaves the content empty.
      MessagePreviewHelper.MessagePreview messagePreview = MessagePreviewHelper.buildPreview(zoomMessage, "html", 5);
      if (messagePreview != null) {
         List<CharSequence> texts = messagePreview.getTexts();
         String name = messageItem.fileInfo.name;
         String content = "";
         if (texts != null && texts.size() > 0) {
            content = texts.get(0).toString();
            if (texts.size() > 1) {
               content += "...";
            }
         }
         // 只显示文件名中第一个点之前的部分
         if (!TextUtils.isEmpty(name)) {
            // For example, report.final.pdf gives report, and .hidden splits into an empty first
            // part, so no name is shown; a name made only of dots splits into no parts, which the
            // length check guards, leaving the name unchanged.
            String[] split = name.split("\\.");
            if (split.length > 0) {
               name = split[0];
            }
         } else {
            name = "";
         }
         // The bar is made with an empty message; the name and content are passed through
         // setFilePreview instead.
         zmSnackbarBar = ZMSnackbarBar.make(viewGroup, "", -2);
         zmSnackbarBar = zmSnackbarBar.setFilePreview(name, content);
         return attachListeners(zmSnackbarBar, messageItem);
      } else {
         return buildDefaultBar(viewGroup, messageItem);
      }
   }

   /**
    * 文本消息
    */
   private ZMSnackbarBar buildPlainTextBar(ViewGroup viewGroup, final MMMessageItem messageItem) {
      // Both text type groups (0, 1, 34 and 35) reach buildTextBar through here, including its
      // duplicate check.
      return buildTextBar(viewGroup,messageItem);
   }

   /**
    * 显示文件名和文件类型图标
    */
   private ZMSnackbarBar buildFileNameBar(ViewGroup viewGroup,
         final MMMessageItem messageItem) {
      if (messageItem.fileInfo == null) {
         return buildDefaultBar(viewGroup, messageItem);
      }
      ZMSnackbarBar zmSnackbarBar;
      String fileName = messageItem.fileInfo.name;
      zmSnackbarBar = ZMSnackbarBar.make(viewGroup, fileName, -2);
      // The icon is chosen from the file name alone, through ZmMimeTypeUtils.
      zmSnackbarBar = zmSnackbarBar.setIcon(ZmMimeTypeUtils.getIconForFile(fileName)).applyIcon();
      zmSnackbarBar = attachListeners(zmSnackbarBar, messageItem);
      return zmSnackbarBar;
   }

   /**
    * 显示文件
    */
   private ZMSnackbarBar buildFileBar(ViewGroup viewGroup,
         final MMMessageItem messageItem) {
      ZMSnackbarBar zmSnackbarBar;
      // Shown the same way as buildFileNameBar, but the name comes from attachedFile rather than
      // fileInfo.
      if (messageItem.attachedFile == null) {
         return buildDefaultBar(viewGroup, messageItem);
      }
      String fileName = messageItem.attachedFile.getFileName();
      zmSnackbarBar = ZMSnackbarBar.make(viewGroup, fileName, -2);
      zmSnackbarBar = zmSnackbarBar.setIcon(ZmMimeTypeUtils.getIconForFile(fileName)).applyIcon();
      zmSnackbarBar = attachListeners(zmSnackbarBar, messageItem);
      return zmSnackbarBar;
   }

   /**
    * 显示链接预览
    */
   private ZMSnackbarBar buildLinkPreviewBar(ViewGroup viewGroup,MMMessageItem messageItem) {
      // Both an image reference and a title are required. The bar shows previewImage if it is an
      // image file, then previewFallbackImage if that is one, and otherwise a file-type icon
      // derived from the title.
      if (messageItem.previewImage == null || ZmStringUtils.isEmptyOrNull(messageItem.previewTitle)) {
         return buildDefaultBar(viewGroup,messageItem);
      }
      ZMSnackbarBar zmSnackbarBar;
      zmSnackbarBar = ZMSnackbarBar.make(viewGroup, messageItem.previewTitle, -2);
      if (ImageFileUtil.isImageFile(messageItem.previewImage)) {
         zmSnackbarBar.setImage(new PreviewImageSpan(messageItem.previewImage));
      } else if (ImageFileUtil.isImageFile(messageItem.previewFallbackImage)) {
         zmSnackbarBar.setImage(new PreviewImageSpan(messageItem.previewFallbackImage));
      } else {
         zmSnackbarBar.setIcon(ZmMimeTypeUtils.getIconForFile(messageItem.previewTitle)).applyIcon();
      }
      zmSnackbarBar = attachListeners(zmSnackbarBar, messageItem);
      return zmSnackbarBar;
   }

   /**
    * 构建语音条
    */
   private ZMSnackbarBar buildVoiceBar(ViewGroup viewGroup,final MMMessageItem messageItem) {
      // A duration of zero shows the default bar rather than a 0:00 label.
      if (messageItem.voiceDuration == 0) {
         return buildDefaultBar(viewGroup,messageItem);
      }
      ZMSnackbarBar zmSnackbarBar;
      // "m:ss" formats the duration as minutes and seconds of an epoch-based Date. For example, 75
      // seconds becomes 75000 ms and shows as "1:15". The Date is formatted in UTC, and the
      // minutes field wraps at 60.
      SimpleDateFormat format = new SimpleDateFormat("m:ss", Locale.getDefault());
      format.setTimeZone(TimeZone.getTimeZone("UTC"));
      // The duration is taken as seconds; the 1000L multiplier makes the millisecond product a
      // long.
      String durationText = format.format(new Date(messageItem.voiceDuration * 1000L));
      String voiceLabel = context.getString(R.string.zm_lbl_pin_message_voice_length_207988, durationText);
      zmSnackbarBar = ZMSnackbarBar.make(viewGroup, voiceLabel, -2);
      zmSnackbarBar = zmSnackbarBar.setIcon(R.drawable.zm_chatfrom_voice);
      zmSnackbarBar = attachListeners(zmSnackbarBar, messageItem);
      return zmSnackbarBar;
   }

   /**
    * 构建文本类型的置顶消息
    */
   private ZMSnackbarBar buildTextBar(ViewGroup viewGroup,final MMMessageItem messageItem) {
      // Besides requiring a body, the thread id check keeps the equals call in the duplicate test
      // below from running on a null thread id.
      if (messageItem.messageBody == null || ZmStringUtils.isEmptyOrNull(messageItem.threadId)) {
         return buildDefaultBar(viewGroup,messageItem);
      }
      // 与当前置顶的消息线程和内容都相同时不再重新构建
      if (messageItem.ignoreIfSame &&
            //是否是相同的线程
            currentMessage != null && messageItem.threadId.equals(currentMessage.threadId) &&
            //是否是同样的文本内容
            messageItem.messageBody.equals(currentMessage.messageBody)) {
         // Skipping happens only when the message sets ignoreIfSame and both its thread and its
         // body match the message last shown; returning null tells showPinnedMessage to keep the
         // current bar.
         return null;
      }
      ZMSnackbarBar zmSnackbarBar;
      SpannableString body = new SpannableString(messageItem.messageBody);
      int color = ContextCompat.getColor(context,R.color.zm_v2_txt_primary);
      ForegroundColorSpan what = new ForegroundColorSpan(color);
      // The span runs from 0 to the body length, so the whole text takes the primary text color;
      // EXCLUSIVE_EXCLUSIVE keeps the span from spreading to text inserted at its edges.
      body.setSpan(what, 0, messageItem.messageBody.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      zmSnackbarBar = ZMSnackbarBar.make(viewGroup, body, -2);
      zmSnackbarBar = attachListeners(zmSnackbarBar, messageItem);
      return zmSnackbarBar;
   }
   private void setCurrentBar(ZMSnackbarBar zmSnackbarBar, MMMessageItem messageItem) {
      currentBar = zmSnackbarBar;
      currentMessage = messageItem;
      if (zmSnackbarBar != null) {
         zmSnackbarBar.show();
      }
   }
   /**
    * Each click listener captures the message it was built for; build is called last, and its
    * result is the bar that every builder returns.
    */
   private ZMSnackbarBar attachListeners(ZMSnackbarBar zmSnackbarBar, final MMMessageItem messageItem) {
      return zmSnackbarBar.setOnBarClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(View v) {
            if (clickListener != null) {
               clickListener.onPinClick(messageItem);
            }
         }
      }).setOnCloseClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(View v) {
            if (clickListener != null) {
               clickListener.onPinClose(messageItem);
            }
         }
      }).build();
   }

   /**
    * 置顶栏归位
    */
   public final void reset() {
      // Only the references are cleared; the bar on screen is not dismissed, and the next text pin
      // is no longer compared against the old message.
      currentBar = null;
      currentMessage = null;
   }
   public final void dismiss() {
      // Hides the bar but keeps currentBar and currentMessage, so a matching text pin with
      // ignoreIfSame is still skipped afterwards until reset is called.
      if (currentBar != null) {
         currentBar.dismiss();
      }
   }

   private void show() {
      if (currentBar != null) {
         currentBar.show();
      }
   }
   /**
    * 设置消息点击回调
    */
   public final void setOnTopPinClickListener(PinMessageClickListener pinMessageClickListener) {
      // Passing null stops click and close callbacks even for bars already shown, because the
      // listeners check this field at click time.
      clickListener = pinMessageClickListener;
   }
}

/*
 * Carries the data for one link preview tied to a chat session id and message guid, filled by one
 * of two static factories. fromCrawlInfo copies every field of crawled link meta info, including
 * local image, video and favicon paths, and marks the result SOURCE_CRAWL. fromMessage looks the
 * message up through the messenger from PTApp, keeps only its link URL and the given
 * IMSessionHolder, and marks the result SOURCE_MESSAGE. Both factories return null instead of a
 * partly built object when an input or lookup is missing. Fields the chosen factory does not set
 * stay null, so getSourceType tells a reader which fields to expect.
 */
package com.belrozo.videobox.view.mm;

import android.text.TextUtils;

import com.belrozo.videobox.session.IMSessionHolder;
import com.belrozo.videobox.ptapp.IMProtos;
import com.belrozo.videobox.ptapp.PTApp;
import com.belrozo.videobox.ptapp.mm.ZoomChatSession;
import com.belrozo.videobox.ptapp.mm.ZoomMessage;
import com.belrozo.videobox.ptapp.mm.ZoomMessenger;

import us.zoom.androidlib.utils.ZmStringUtils;

/**
 * Link preview data, built either from crawled link meta info or from a message's link URL.
 */
public final class LinkMetaData {
  /**
   * Values stored in sourceType: a crawl result has the meta fields filled, while a message result
   * has only url, the two ids and dataSource.
   */
  public static final int SOURCE_CRAWL = 1;
  public static final int SOURCE_MESSAGE = 2;

  private int sourceType;
  /**
   * Set only by fromMessage; stays null for crawl results.
   */
  private IMSessionHolder dataSource;

  private String url;
  private String siteName;
  private String title;
  private String type;
  private String desc;
  private String imgUrl;
  private String videoUrl;
  private String favicon;

  /**
   * Local file paths that sit next to the remote URLs above; only crawl info fills them, so they
   * are null for message results.
   */
  private String imagePath;
  private String videoPath;
  private String faviconPath;

  private String sessionId;
  private String messageGuid;

  /**
   * Returns null if the info is null or either id is null or empty, so any result from here
   * carries both ids.
   */
  public static LinkMetaData fromCrawlInfo(IMProtos.CrawlLinkMetaInfo linkMetaInfo, String sessionId, String messageGuid) {
    if (linkMetaInfo == null || ZmStringUtils.isEmptyOrNull(sessionId) || ZmStringUtils.isEmptyOrNull(messageGuid)) {
      return null;
    }
    LinkMetaData result = new LinkMetaData();
    result.url = linkMetaInfo.getUrl();
    result.siteName = linkMetaInfo.getSiteName();
    result.title = linkMetaInfo.getTitle();
    result.type = linkMetaInfo.getType();
    result.desc = linkMetaInfo.getDesc();
    result.imgUrl = linkMetaInfo.getImgUrl();
    result.videoUrl = linkMetaInfo.getVideoUrl();
    result.favicon = linkMetaInfo.getFavicon();
    result.imagePath = linkMetaInfo.getImagePath();
    result.videoPath = linkMetaInfo.getVideoPath();
    result.faviconPath = linkMetaInfo.getFaviconPath();
    result.sessionId = sessionId;
    result.messageGuid = messageGuid;
    result.sourceType = SOURCE_CRAWL;
    return result;
  }

  /**
   * Each step of the lookup chain (messenger, session by id, message by XMPP guid, non-empty link
   * URL) returns null on a miss. A result is therefore built only for a message that exists and
   * has a link; for example, a found message whose link URL is empty yields null.
   */
  public static LinkMetaData fromMessage(IMSessionHolder dataSource, String sessionId, String messageGuid) {
    if (dataSource == null || ZmStringUtils.isEmptyOrNull(sessionId) || ZmStringUtils.isEmptyOrNull(messageGuid)) {
      return null;
    }
    ZoomMessenger zoomMessenger = PTApp.getInstance().getZoomMessenger();
    if (zoomMessenger == null) {
      return null;
    }
    ZoomChatSession sessionById = zoomMessenger.getSessionById(sessionId);
    if (sessionById == null) {
      return null;
    }
    ZoomMessage zoomMessage = sessionById.getMessageByXMPPGuid(messageGuid);
    if (zoomMessage == null) {
      return null;
    }
    String linkUrl = zoomMessage.getLinkUrl();
    if (TextUtils.isEmpty(linkUrl)) {
      return null;
    }
    LinkMetaData result = new LinkMetaData();
    result.sessionId = sessionId;
    result.messageGuid = messageGuid;
    result.dataSource = dataSource;
    result.url = linkUrl;
    result.sourceType = SOURCE_MESSAGE;
    return result;
  }

  public String getUrl() {
    return url;
  }

  private void setUrl(String url) {
    this.url = url;
  }

  public String getSiteName() {
    return siteName;
  }

  private void setSiteName(String siteName) {
    this.siteName = siteName;
  }

  public String getTitle() {
    return title;
  }

  private void setTitle(String title) {
    this.title = title;
  }

  private String getType() {
    return type;
  }

  private void setType(String type) {
    this.type = type;
  }

  public String getDesc() {
    return desc;
  }

  private void setDesc(String desc) {
    this.desc = desc;
  }

  public String getImgUrl() {
    return imgUrl;
  }

  private void setImgUrl(String imgUrl) {
    this.imgUrl = imgUrl;
  }

  private String getVideoUrl() {
    return videoUrl;
  }

  private void setVideoUrl(String videoUrl) {
    this.videoUrl = videoUrl;
  }

  private String getFavicon() {
    return favicon;
  }

  private void setFavicon(String favicon) {
    this.favicon = favicon;
  }

  public String getImagePath() {
    return imagePath;
  }

  private void setImagePath(String imagePath) {
    this.imagePath = imagePath;
  }

  private String getVideoPath() {
    return videoPath;
  }

  private void setVideoPath(String videoPath) {
    this.videoPath = videoPath;
  }

  public String getFaviconPath() {
    return faviconPath;
  }

  private void setFaviconPath(String faviconPath) {
    this.faviconPath = faviconPath;
  }

  private String getSessionId() {
    return sessionId;
  }

  private void setSessionId(String sessionId) {
    this.sessionId = sessionId;
  }

  private String getMessageGuid() {
    return messageGuid;
  }

  private void setMessageGuid(String messageGuid) {
    this.messageGuid = messageGuid;
  }

  public IMSessionHolder getDataSource() {
    return dataSource;
  }

  private void setDataSource(IMSessionHolder dataSource) {
    this.dataSource = dataSource;
  }

  /**
   * Each factory sets SOURCE_CRAWL or SOURCE_MESSAGE; an object made with the default constructor
   * keeps 0.
   */
  public int getSourceType() {
    return sourceType;
  }

  private void setSourceType(int sourceType) {
    this.sourceType = sourceType;
  }
}

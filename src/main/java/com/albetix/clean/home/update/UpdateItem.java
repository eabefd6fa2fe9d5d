package com.albetix.clean.home.update;

import android.text.TextUtils;

/**
 * One entry of the push config: a row of the "config" table in push_config.db. The flags and the
 * priority are Integers, as the query classes set them; is_mandatory 1 marks a forced update.
 */
public final class UpdateItem {
   private String type;
   private String title;
   private String iconUrl;
   private String version;
   private String desc;
   private String btText;
   private String btUrl;
   private Integer isMandatory;
   /** 0 until the prompt shows the entry: the store's queries pick has_shown = 0. */
   private Integer hasShown = 0;
   private Integer priority;

   public final String getType() {
      return this.type;
   }

   public final void setType(String type) {
      this.type = type;
   }

   public final String getTitle() {
      return this.title;
   }

   public final void setTitle(String title) {
      this.title = title;
   }

   public final String getIconUrl() {
      return this.iconUrl;
   }

   public final void setIconUrl(String iconUrl) {
      this.iconUrl = iconUrl;
   }

   public final String getVersion() {
      return this.version;
   }

   public final void setVersion(String version) {
      this.version = version;
   }

   public final String getDesc() {
      return this.desc;
   }

   public final void setDesc(String desc) {
      this.desc = desc;
   }

   public final String getBtText() {
      return this.btText;
   }

   public final void setBtText(String btText) {
      this.btText = btText;
   }

   public final String getBtUrl() {
      return this.btUrl;
   }

   public final void setBtUrl(String btUrl) {
      this.btUrl = btUrl;
   }

   public final Integer getIsMandatory() {
      return this.isMandatory;
   }

   public final void setIsMandatory(Integer isMandatory) {
      this.isMandatory = isMandatory;
   }

   public final Integer getHasShown() {
      return this.hasShown;
   }

   public final void setHasShown(Integer hasShown) {
      this.hasShown = hasShown;
   }

   public final Integer getPriority() {
      return this.priority;
   }

   public final void setPriority(Integer priority) {
      this.priority = priority;
   }

   /**
    * True when both carry the same content. hasShown is left out: it is this device's record of
    * the prompt, not part of the remote entry.
    */
   public final boolean isSameAs(UpdateItem other) {
      return TextUtils.equals(this.type, other.type)
              && TextUtils.equals(this.title, other.title)
              && TextUtils.equals(this.iconUrl, other.iconUrl)
              && TextUtils.equals(this.version, other.version)
              && TextUtils.equals(this.desc, other.desc)
              && TextUtils.equals(this.btText, other.btText)
              && TextUtils.equals(this.btUrl, other.btUrl)
              && equalInts(this.isMandatory, other.isMandatory)
              && equalInts(this.priority, other.priority);
   }

   private static boolean equalInts(Integer a, Integer b) {
      return a == null ? b == null : a.equals(b);
   }
}

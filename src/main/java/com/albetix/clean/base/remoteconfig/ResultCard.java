/*
 * Mutable holder for one card, filled by RemoteConfigHelper.getResultConfigs from one element of
 * the "content" array. That element's type, icon_url, title, desc, bt_text and bt_url strings fill
 * its six fields in that order. Nothing is validated, and each field stays null until its setter
 * runs.
 */
package com.albetix.clean.base.remoteconfig;

/**
 * Class to parse result card config fetched from the Firebase console
 * */
public final class ResultCard {

    private String type;
    private String iconUrl;
    private String title;
    private String desc;
    private String btText;
    private String btUrl;

    public final String getType() {
        return this.type;
    }

    public final void setType(String type) {
        this.type = type;
    }

    public final String getIconUrl() {
        return this.iconUrl;
    }

    public final void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public final String getTitle() {
        return this.title;
    }

    public final void setTitle(String title) {
        this.title = title;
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
}

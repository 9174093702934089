package com.beldafen.mobile.client.beans;

/**
 * The startup answer's version_control: update is 1 (APK), 2 (forced APK) or 3 (store); title,
 * message and button texts of the dialog; url of the APK.
 */
public class UpdateBean {

    private int update;
    private String title;
    private String msg;
    private String confirm;
    private String cancel;
    private String url;

    public int getUpdate() {
        return update;
    }

    public void setUpdate(int update) {
        this.update = update;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getConfirm() {
        return confirm;
    }

    public void setConfirm(String confirm) {
        this.confirm = confirm;
    }

    public String getCancel() {
        return cancel;
    }

    public void setCancel(String cancel) {
        this.cancel = cancel;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}

package com.beldafen.mobile.client.beans;

/**
 * The startup answer's popup_control: popup is 1 when the rating dialog may show, day the days
 * between two dialogs; title, message and button texts of the dialog.
 */
public class RateBean {

    private int popup;
    private String title;
    private String msg;
    private String confirm;
    private String cancel;
    private int day;

    public int getPopup() {
        return popup;
    }

    public void setPopup(int popup) {
        this.popup = popup;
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

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }
}

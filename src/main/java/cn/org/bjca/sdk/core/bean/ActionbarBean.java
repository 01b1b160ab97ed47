/*
 * Serializable value object, so a host app's header style can travel to the SDK screens inside an
 * Intent extra.
 */
package cn.org.bjca.sdk.core.bean;

import java.io.Serializable;

/**
 * Header style of the SDK screens, set by the host app: colours as "#RRGGBB" text, backIcon a
 * drawable resource id (0 keeps the default icon).
 */
public class ActionbarBean implements Serializable {

    /**
     * The colour text is stored as given; it is parsed only where the style is applied, so a
     * malformed value is not caught here.
     */
    private String actionBarColor;
    private String title;
    private String titleColor;
    private int backIcon;

    public String getActionBarColor() {
        return actionBarColor;
    }

    public void setActionBarColor(String actionBarColor) {
        this.actionBarColor = actionBarColor;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitleColor() {
        return titleColor;
    }

    public void setTitleColor(String titleColor) {
        this.titleColor = titleColor;
    }

    public int getBackIcon() {
        return backIcon;
    }

    public void setBackIcon(int backIcon) {
        this.backIcon = backIcon;
    }
}

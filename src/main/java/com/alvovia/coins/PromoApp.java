/*
 * Holds one promoted app's data: its id, its texts, its reward and its icon in both URL and file
 * form.
 */
package com.alvovia.coins;

/**
 * An app that gives a reward (power) for being installed.
 */
public class PromoApp {
    private String appId;
    private String name;
    private String description;
    private int reward;
    private String iconUrl;
    private String iconFile;

    /**
     * Arguments are stored as given, without checks, so null strings or a zero reward stay as they
     * are.
     */
    public PromoApp(String appId, String name, String description, int reward, String iconUrl, String iconFile) {
        this.appId = appId;
        this.name = name;
        this.description = description;
        this.reward = reward;
        this.iconUrl = iconUrl;
        this.iconFile = iconFile;
    }

    public String getAppId() {
        return appId;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public int getReward() {
        return reward;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getIconFile() {
        return iconFile;
    }
}

/*
 * Realm accessors for a campaign record, with a realmGet$ and a realmSet$ for each of its eighteen
 * fields.
 */
package io.realm;

public interface PulRealmCampaignEntitiesRealmProxyInterface {
    public String realmGet$type();
    public String realmGet$name();
    /**
     * expiryAt, createdAt and lastMessageAt are primitive long and cannot be null, so absence has
     * to be shown as a number.
     */
    public long realmGet$expiryAt();
    public long realmGet$createdAt();
    public String realmGet$subject();
    public String realmGet$guid();
    /**
     * messagesUnread is an int count, while messagesRead is a separate boolean; each has its own
     * setter, and neither updates the other.
     */
    public int realmGet$messagesUnread();
    public String realmGet$previewImageUrl();
    public String realmGet$preview();
    public long realmGet$lastMessageAt();
    public String realmGet$adminAvatarUrl();
    public boolean realmGet$adminDisplayName();
    public String realmGet$companyName();
    public String realmGet$appName();
    /**
     * allowReply and messagesRead are primitive booleans, so they always hold true or false and
     * never null.
     */
    public boolean realmGet$allowReply();
    public boolean realmGet$messagesRead();
    public String realmGet$campaignContent();
    public String realmGet$talkGuid();
    public void realmSet$type(String value);
    public void realmSet$name(String value);
    public void realmSet$expiryAt(long value);
    public void realmSet$createdAt(long value);
    public void realmSet$subject(String value);
    public void realmSet$guid(String value);
    public void realmSet$messagesUnread(int value);
    public void realmSet$previewImageUrl(String value);
    public void realmSet$preview(String value);
    public void realmSet$lastMessageAt(long value);
    public void realmSet$adminAvatarUrl(String value);
    public void realmSet$adminDisplayName(boolean value);
    public void realmSet$companyName(String value);
    public void realmSet$appName(String value);
    public void realmSet$allowReply(boolean value);
    public void realmSet$messagesRead(boolean value);
    public void realmSet$campaignContent(String value);
    public void realmSet$talkGuid(String value);
}

/*
 * Serializable holder for one push entry. It has identifying fields such as id, name, level, alias
 * and tag, plus message fields such as title, content, message id, extra and type. It has no
 * behavior beyond getters and setters. PushPrefs.setIds reads getId from each item when it builds
 * its stored comma-separated id list.
 */
package unnamed;

import java.io.Serializable;

public class PushItem implements Serializable
{
    /**
     * The int fields default to 0 and the String fields default to null until a setter is called.
     */
    private int code ;
    private String id;
    private String name;
    private int level;
    private String alias;
    private String tag;
    
    
    
    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getId() {
        return id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getLevel() {
        return level;
    }

    public String getAlias() {
        return alias;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getName() {
        return name;
    }

    public String getTag() {
        return tag;
    }

    /**
     * Second group of fields, describing the message itself; Serializable covers them like the
     * rest because none is transient.
     */
    private String title;
    private String content;
    private String messageId;
    private String extra;
    private int messageType;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public int getMessageType() {
        return messageType;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

}

/*
 * Event object posted on EventBus. The int type picks the event, and each constructor fills at
 * most one optional value, so the other values keep their defaults.
 */
package com.drabefen.fastmeetingcloud.EventDto;

/**
 * EventBus 事件：type 为事件编号，boolValue / stringValue 为可选的附带值
 */
public class BaseDto {
    private int type;
    private boolean boolValue;
    private String stringValue;

    public BaseDto(int type) {
        this.type = type;
    }

    public BaseDto(int type, boolean boolValue) {
        this.type = type;
        this.boolValue = boolValue;
    }

    public BaseDto(int type, String stringValue) {
        this.type = type;
        this.stringValue = stringValue;
    }

    public int getType() {
        return type;
    }

    /**
     * Returns false for events built without a boolean.
     */
    public boolean getBoolValue() {
        return boolValue;
    }

    public String getStringValue() {
        return stringValue;
    }
}

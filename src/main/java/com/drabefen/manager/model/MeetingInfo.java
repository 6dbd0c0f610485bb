/*
 * Immutable-by-convention snapshot of the layout and active data that MeetingModel passes to its
 * observers. It is built only inside the package.
 */
package com.drabefen.manager.model;

/**
 * MeetingModel 通知观察者时携带的布局与当前数据
 */
public class MeetingInfo {
    public MeetingModel.LayoutType layoutType;
    public MeetingModel.DataActive dataActive;

    MeetingInfo(MeetingModel.LayoutType layoutType, MeetingModel.DataActive dataActive) {
        this.layoutType = layoutType;
        this.dataActive = dataActive;
    }
}

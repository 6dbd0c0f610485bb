/*
 * Single callback that answers a property name with its current value string.
 */
package com.drabefen.nativeapi.interfaces;

/**
 * 配置通道查询设备属性，用于判断本地配置的条件
 */
public interface PropInquiryInterface {
    String getProperty(String propName);
}

/*
 * Minimal response body holding only an integer flag, readable through its getter.
 */
package com.drabefen.fastmeetingcloud.domain;

/**
 * 通用应答，flag 为 1 表示成功
 */
public class BaseResponse {
    private int flag;

    public int getFlag() {
        return flag;
    }
}

package com.drabefen.fastmeetingcloud.model.update;

public class CheckUpdateHelper {

    public static void setUpdatable(boolean isUpdatable) {
    }
}

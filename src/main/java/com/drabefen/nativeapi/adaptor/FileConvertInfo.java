/*
 * Defines upload and conversion state codes as enums carrying explicit integers. getValue returns
 * the code, which equals the ordinal here but is stored separately, so codes do not depend on
 * declaration order.
 */
package com.drabefen.nativeapi.adaptor;

/**
 * 文档上传与转换的状态，上传状态 5 表示文件超长
 */
public class FileConvertInfo {

    public enum UploadState {
        UPLOAD_STATE_UNKNOWN(0),
        UPLOAD_STATE_UPLOADING(1);

        private final int value;

        UploadState(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum ConvertState {
        CONVERT_STATE_WAITNG(0),
        CONVERT_STATE_CONVERTING(1),
        CONVERT_STATE_FAILED(2),
        CONVERT_STATE_CANCELED(3);

        private final int value;

        ConvertState(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}

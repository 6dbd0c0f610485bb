/*
 * Models one local feature setting as a plain bean: a code mapped to a list of candidate values,
 * each guarded by property and value conditions. The getters return the stored list and arrays
 * themselves, not copies.
 */
package com.drabefen.nativeapi.adaptor;

import java.util.List;

/**
 * 本地功能配置：code 对应多个取值，每个取值在其条件全部满足时生效
 */
public class LocalConfig {
    private String code;
    private List<Value> values;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public List<Value> getValues() {
        return values;
    }

    public void setValues(List<Value> values) {
        this.values = values;
    }

    /**
     * A candidate value with its conditions; getConditions returns the stored array, so changes
     * through it alter this config.
     */
    public static class Value {
        private String value;
        private Condition[] conditions;

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public Condition[] getConditions() {
            return conditions;
        }

        public void setConditions(Condition[] conditions) {
            this.conditions = conditions;
        }
    }

    /**
     * property names a device property that a PropInquiryInterface can answer, and value is the
     * answer the condition expects.
     */
    public static class Condition {
        private String property;
        private String value;

        public String getProperty() {
            return property;
        }

        public void setProperty(String property) {
            this.property = property;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }
}

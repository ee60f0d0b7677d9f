/*
 * Gson model for a single product count under data, read through getters.
 */
package com.dalverix.studybuddy.student.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ProductCountResponse {

    @Expose
    @SerializedName("data")
    private ProductCount data;

    public ProductCount getData() {
        return data;
    }

    public class ProductCount {
        @Expose
        @SerializedName("productCount")
        private Integer productCount;

        /**
         * Boxed Integer, so the result is null, not 0, when the key is absent, and unboxing it
         * then throws.
         */
        public Integer getProductCount() {
            return productCount;
        }
    }
}

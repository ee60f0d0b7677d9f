/*
 * Gson model for one coupon, where amounts such as discount, maximum discount and total arrive as
 * strings, and the coupon's type is given both as a string and as a nested object holding a
 * numeric id.
 */
package com.dalverix.studybuddy.student.model;

import com.google.gson.annotations.SerializedName;
import java.util.List;

public class CouponResponse {

    @SerializedName("data")
    public CouponData data;

    public static class CouponData {
        @SerializedName("code")
        public String code;

        @SerializedName("type")
        public String type;

        @SerializedName("discount")
        public String discount;

        @SerializedName("max_discount")
        public String maxDiscount;

        @SerializedName("total")
        public String total;

        @SerializedName("conditions")
        public String conditions;

        /**
         * The JSON key is singular but holds a list of string ids.
         */
        @SerializedName("source_id")
        public List<String> sourceIds;

        @SerializedName("coupon_type")
        public CouponTypeInfo couponType;

        @SerializedName("products")
        public List<String> products;

        @SerializedName("apply_on")
        public String applyOn;

    }

    public static class CouponTypeInfo {

        @SerializedName("id")
        public int id;
    }
}

/*
 * Gson model of a user's order history. The response holds Data, and Data holds a list of Orders.
 * Each order carries amounts, a coupon, a phone, a User, a DateCreated, shipping and billing
 * addresses and a list of PackageData products. The examPacks field has no annotation, and
 * ExamPacks is a plain holder with setters and addSubject, so packs can be built in code by
 * grouping PackageData under a package type id and name. ShippingAddress and BillingAddress
 * declare identical keys but are separate types.
 */
package com.dalverix.studybuddy.student.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MyOrderData implements Serializable {

    @SerializedName("data")
    public Data data;

    @SerializedName("status")
    public boolean status;

    public static class Data implements Serializable {

        @SerializedName("orders")
        public List<Orders> orders;
    }

    public static class Orders implements Serializable {

        @SerializedName("billingAddress")
        public BillingAddress billingAddress;

        @SerializedName("orderNumber")
        public String orderNumber;

        @SerializedName("note")
        public String note;

        /**
         * amountPaid and discount are ints, so a missing key gives 0.
         */
        @SerializedName("amountPaid")
        public int amountPaid;

        @SerializedName("product")
        public List<PackageData> product;

        @SerializedName("shippingAddress")
        public ShippingAddress shippingAddress;

        @SerializedName("phone")
        public String phone;

        @SerializedName("user")
        public User user;

        @SerializedName("id")
        public int id;

        @SerializedName("couponCode")
        public String couponCode;

        /**
         * An int here, while FreePackResponse reads its own institute_id as a String.
         */
        @SerializedName("institute_id")
        public int institute_id;

        @SerializedName("dateCreated")
        public DateCreated dateCreated;

        @SerializedName("discount")
        public int discount;

        /**
         * No annotation, so Gson binds it to a key named examPacks. It stays null unless that key
         * is present or code assigns it.
         */
        public List<ExamPacks> examPacks;
    }

    public static class DateCreated implements Serializable {

        @SerializedName("date")
        public String date;

        @SerializedName("timezone_type")
        public int timezone_type;

        @SerializedName("timezone")
        public String timezone;
    }

    /**
     * zip, id and type are ints, each 0 when missing. The city, state and country ids and
     * is_residence are strings.
     */
    public static class ShippingAddress implements Serializable {

        @SerializedName("city_id")
        public String city_id;

        @SerializedName("zip")
        public int zip;

        @SerializedName("line_one")
        public String line_one;

        @SerializedName("line_two")
        public String line_two;

        @SerializedName("person")
        public String person;

        @SerializedName("id")
        public int id;

        @SerializedName("is_residence")
        public String is_residence;

        @SerializedName("type")
        public int type;

        @SerializedName("state_id")
        public String state_id;

        @SerializedName("country_id")
        public String country_id;

    }

    /**
     * Declares the same keys and types as ShippingAddress.
     */
    public static class BillingAddress implements Serializable {

        @SerializedName("city_id")
        public String city_id;

        @SerializedName("zip")
        public int zip;

        @SerializedName("line_one")
        public String line_one;

        @SerializedName("line_two")
        public String line_two;

        @SerializedName("person")
        public String person;

        @SerializedName("id")
        public int id;

        @SerializedName("is_residence")
        public String is_residence;

        @SerializedName("type")
        public int type;

        @SerializedName("state_id")
        public String state_id;

        @SerializedName("country_id")
        public String country_id;

    }


   /**
    * The fields are unannotated and package-private, so Gson matches the keys packageTypeId,
    * packageTypeName and subjects by name. The getters and setters give access from outside the
    * package.
    */
   public static class ExamPacks implements Serializable{
       int packageTypeId;
       String packageTypeName;
       List<PackageData> subjects;

       public int getPackageTypeId() {
           return packageTypeId;
       }

       public void setPackageTypeId(int packageTypeId) {
           this.packageTypeId = packageTypeId;
       }

       public String getPackageTypeName() {
           return packageTypeName;
       }

       public void setPackageTypeName(String packageTypeName) {
           this.packageTypeName = packageTypeName;
       }

       public List<PackageData> getSubjects() {
           return subjects;
       }

       /**
        * Creates the list on the first call, so getSubjects returns null until something is added.
        * For example, a new pack given two addSubject calls holds a two-element list in call
        * order. Duplicates are not checked.
        */
       public void addSubject(PackageData data) {
           if(subjects == null)
             subjects = new ArrayList<>();
           subjects.add(data);
       }
   }


}

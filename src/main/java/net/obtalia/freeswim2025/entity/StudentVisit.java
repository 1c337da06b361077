/*
 * Gson reads one student visit record from service JSON into these public fields by the annotated
 * names; an absent Age or VisitCount stays 0 and absent text stays null.
 */
package net.obtalia.freeswim2025.entity;

import com.google.gson.annotations.SerializedName;

public class StudentVisit {

    /*

    {"FirstName":"<first name>","LastName":"<last name>","Age":39,"PostCode":"<postcode>","SchoolName":"<school name>","VisitCount":3}

     */

    @SerializedName("FirstName")
    public String firstName;

    @SerializedName("LastName")
    public String lastName;

    @SerializedName("Age")
    public int age;

    @SerializedName("PostCode")
    public String postcode;

    @SerializedName("SchoolName")
    public String schoolname;

    @SerializedName("VisitCount")
    public int visitCount;

}

/*
 * Gson maps a service reply's Success flag and ErrorMessage text onto these public fields.
 */
package net.obtalia.freeswim2025.entity;

import com.google.gson.annotations.SerializedName;

public class RestResult {

    /*

    {
      "Success": true,
      "ErrorMessage": "string"
    }

     */

    @SerializedName("Success")
    public boolean success;

    @SerializedName("ErrorMessage")
    public String errorMessage;

}

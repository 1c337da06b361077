/*
 * Gson maps the service's Key1, Key2 and CentreName JSON fields onto these public fields; a
 * missing field stays null.
 */
package net.obtalia.freeswim2025.entity;

import com.google.gson.annotations.SerializedName;

public class AccessToken {

    /*

    {
  "CentreName": "<centre name>",
  "Key1": "<key1>",
  "Key2": "<key2>"
}

     */

    @SerializedName("Key1")
    public String key1;

    @SerializedName("Key2")
    public String key2;

    @SerializedName("CentreName")
    public String centreName;

}

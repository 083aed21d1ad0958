package com.brilabex.externalapplication;

import com.brilabex.common.utils.JSONUtilities;

import org.json.JSONObject;

public class UserContext {

    /**
     * The user name.
     */
    private String userName;

    /**
     * The request token.
     */
    private String requestToken;

    /**
     * Shared by toJSON and fromJSON so both use the same key.
     */
    public static final String PROP_REQUEST_TOKEN = "requestToken";

    /**
     * @return the user name.
     */
    public String getUserName() {
        return userName;
    }

    /**
     * Sets the user name property.
     * 
     * @param userName String
     */
    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * @return the request token.
     */
    public String getRequestToken() {
        return requestToken;
    }

    /**
     * Sets the request token property.
     * 
     * @param requestToken String
     */
    public void setRequestToken(String requestToken) {
        this.requestToken = requestToken;
    }

    public JSONObject toJSON() throws Exception {
        JSONObject jsonObject = JSONUtilities.createJSON();
        // putOpt skips null values, so an unset field produces no key at all.
        jsonObject.putOpt("userName", getUserName());
        jsonObject.putOpt(PROP_REQUEST_TOKEN, getRequestToken());
        return jsonObject;
    }
    
    public static UserContext fromJSON(JSONObject jsonObject) {
        UserContext userContext = new UserContext();
        // "userName" is required: getString throws JSONException when it is missing, so toJSON
        // output with a null user name cannot be read back. The token is optional and becomes an
        // empty string, not null, when absent.
        userContext.setUserName(jsonObject.getString("userName"));
        userContext.setRequestToken(jsonObject.optString(PROP_REQUEST_TOKEN));
        return userContext;
    }
}

/*
 * Base class for the API wrappers. The constructor picks a RequestAPI implementation and a base
 * URL from the OAuth version string. Subclasses then make their calls through requestAPI and set
 * their own base URL.
 */
package com.elvedex.ycwb.qqweibo;

public abstract class BasicAPI {
    protected String apiBaseUrl = null;
    protected RequestAPI requestAPI;
    /**
     * Version "1.0" pairs OAuthV1Request with the http host, and "2.a" pairs OAuthV2Request with
     * the https host. For any other string both fields stay null.
     */
    public BasicAPI(String OAuthVersion){
        if (OAuthVersion == "1.0") {
            this.requestAPI = new OAuthV1Request();
            this.apiBaseUrl = "http://open.t.qq.com/api";
        }
        else if (OAuthVersion == "2.a") {
            this.requestAPI = new OAuthV2Request();
            this.apiBaseUrl = "https://open.t.qq.com/api"; 
        }
    }
    
    public BasicAPI(String OAuthVersion,QHttpClient qHttpClient){
        if (OAuthVersion == "1.0") {
            this.requestAPI = new OAuthV1Request(qHttpClient);
            this.apiBaseUrl = "http://open.t.qq.com/api";
        }
        else if (OAuthVersion == "2.a") {
            this.requestAPI = new OAuthV2Request(qHttpClient);
            this.apiBaseUrl = "https://open.t.qq.com/api"; 
        }
    }
    
    public void shutdownConnection() {
        this.requestAPI.shutdownConnection();
    }
    
    public String getAPIBaseUrl() {
        return apiBaseUrl;
    }
    
    public abstract void setAPIBaseUrl(String baseUrl);
}

/*
 * Transport contract that the API classes call through. Each method takes an endpoint URL, request
 * parameters and OAuth credentials, and returns the response body as a String. postFile also takes
 * file path parameters.
 */
package com.elvedex.ycwb.qqweibo;

import java.util.List;

import org.apache.http.NameValuePair;

public interface RequestAPI {
    public String getResource(String apiUrl,List<NameValuePair> parameters,OAuth oauth) throws Exception;
    public String postContent(String apiUrl,List<NameValuePair> parameters,OAuth oauth) throws Exception;
    public String postFile(String apiUrl,List<NameValuePair> parameters,List<NameValuePair> pathParameters,OAuth oauth) throws Exception;
    public void shutdownConnection();
}

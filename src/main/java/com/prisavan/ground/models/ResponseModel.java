package com.prisavan.ground.models;

/**
 * Purpose - Every answer of the restaurant's server: status "success" or "failure", a message, and the data
 * under responseData.response
 */
public class ResponseModel<T> {
    public String status;
    public String message;
    public ResponseData<T> responseData;

    public static class ResponseData<T> {
        public T response;
    }
}

/*
 * Jackson target for a generic server reply envelope: a response code, success flag, message,
 * error list, detailed error, row id, scalar result and a Data payload. Every field is private and
 * set through its JSON key annotation, and the accessors are plain pass-throughs.
 */
package com.ralnerix.wave52.SignalRModels;

import com.fasterxml.jackson.annotation.JsonProperty;

public class LoginResponse {

    @JsonProperty("ResponseCode")
    private int ResponseCode;
    @JsonProperty("ErrorList")
    private String[] ErrorList;
    @JsonProperty("DetailedError")
    private String DetailedError;
    /**
     * Boxed, so an absent IsSuccess key leaves null; check for null before unboxing.
     */
    @JsonProperty("IsSuccess")
    private Boolean IsSuccess;
    @JsonProperty("Message")
    private String Message;
    @JsonProperty("RowID")
    private int RowID;
    @JsonProperty("ScalarResult")
    private String ScalarResult;
    /**
     * The Java field is lowercase, but the annotation maps it to the JSON key "Data". It is typed
     * String, so Data must arrive as a JSON string for Jackson to map it.
     */
    @JsonProperty("Data")
    private String data;

    public int getResponseCode() {
        return ResponseCode;
    }

    public void setResponseCode(int responseCode) {
        ResponseCode = responseCode;
    }

    public String[] getErrorList() {
        return ErrorList;
    }

    public void setErrorList(String[] errorList) {
        ErrorList = errorList;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getDetailedError() {
        return DetailedError;
    }

    public void setDetailedError(String detailedError) {
        DetailedError = detailedError;
    }

    public Boolean getIsSuccess() {
        return IsSuccess;
    }

    public void setIsSuccess(Boolean isSuccess) {
        IsSuccess = isSuccess;
    }

    public String getMessage() {
        return Message;
    }

    public void setMessage(String message) {
        Message = message;
    }

    public int getRowID() {
        return RowID;
    }

    public void setRowID(int rowID) {
        RowID = rowID;
    }

    public String getScalarResult() {
        return ScalarResult;
    }

    public void setScalarResult(String scalarResult) {
        ScalarResult = scalarResult;
    }
}

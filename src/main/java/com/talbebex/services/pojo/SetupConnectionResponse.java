/*
 * Pairs a raw setup response with an integer error type, whose known values are the two constants,
 * and renders that type as text in toString.
 */
package com.talbebex.services.pojo;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class SetupConnectionResponse extends BaseResponse {

  public static final int PROFILE_REQUEST_ERROR = 1;
  public static final int CONFIG_REQUEST_ERROR = 2;

  /**
   * SOURCE retention means this marker exists only in source and leaves no trace at run time, so
   * nothing checks the value against the constants.
   */
  @Retention(RetentionPolicy.SOURCE)
  public @interface ErrorType {}

  /**
   * Defaults to 0, which matches neither constant.
   */
  private @ErrorType int requestErrorType;

  private SetupConnectionRawResponse setupConnectionRawResponse;

  /**
   * Maps 1 and 2 to their constant names and falls back to the number itself, so the default 0
   * prints as 0.
   */
  private static String typeToText(final int errorType) {
    switch (errorType) {
      case PROFILE_REQUEST_ERROR:
        return "PROFILE_REQUEST_ERROR";
      case CONFIG_REQUEST_ERROR:
        return "CONFIG_REQUEST_ERROR";
      default:
        return String.valueOf(errorType);
    }
  }

  public int getRequestErrorType() {
    return requestErrorType;
  }

  public SetupConnectionRawResponse getSetupConnectionRawResponse() {
    return setupConnectionRawResponse;
  }

  public void setRequestErrorType(@ErrorType int requestErrorType) {
    this.requestErrorType = requestErrorType;
  }

  public void setSetupConnectionRawResponse(SetupConnectionRawResponse setupConnectionRawResponse) {
    this.setupConnectionRawResponse = setupConnectionRawResponse;
  }

  @Override
  public String toString() {
    return "SetupConnectionResponse{"
        + "requestErrorType="
        + typeToText(requestErrorType)
        + ", setupConnectionRawResponse="
        + setupConnectionRawResponse
        + '}';
  }
}

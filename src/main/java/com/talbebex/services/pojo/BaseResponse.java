/*
 * Holds the status, message, code, statusmsg and dialog list that every response subclass
 * inherits. Request code checks status to decide whether to continue, and failed responses are
 * passed back as they are.
 */
package com.talbebex.services.pojo;

import java.util.ArrayList;
import java.util.List;

public class BaseResponse {
    private String status;
    private String message;
    private String code;
    private String statusmsg;
    /**
     * Starts as an empty list when no dialog key is present, but a JSON null replaces it with
     * null.
     */
    private List<Dialog> dialog = new ArrayList<>();

    public String getCode() {
        return code;
    }

    public List<Dialog> getDialog() {
        return dialog;
    }

    public String getMessage() {
        return message;
    }

    public String getStatus() {
        return status;
    }

    public String getStatusmsg() {
        return statusmsg;
    }

    /**
     * This check is exact and case-sensitive, so "Success" or a null status gives false;
     * UsageRequestUIV2 uses equalsIgnoreCase instead.
     */
    public boolean isOk() {
        return "success".equals(status);
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setDialog(List<Dialog> dialog) {
        this.dialog = dialog;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setStatusmsg(String statusmsg) {
        this.statusmsg = statusmsg;
    }

    @Override
    public String toString() {
        return "BaseResponse{" +
                "status='" + status + '\'' +
                ", message='" + message + '\'' +
                ", code='" + code + '\'' +
                ", statusmsg='" + statusmsg + '\'' +
                ", dialog=" + dialog +
                '}';
    }

    /**
     * One dialog entry; type, value and title are kept as raw strings with no checking.
     */
    public static class Dialog {
        private String type, value, title;

        public String getTitle() {
            return title;
        }

        public String getType() {
            return type;
        }

        public String getValue() {
            return value;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }
}

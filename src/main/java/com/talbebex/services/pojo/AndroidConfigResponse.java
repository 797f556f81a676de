/*
 * Holds a config response: an encrypted flag and a nested glossary of host and credential strings.
 * With no @SerializedName, JSON keys must match the field names exactly, e.g. "sharedsecret".
 */
package com.talbebex.services.pojo;

public class AndroidConfigResponse extends BaseResponse{
    /**
     * Boxed, so the value is null when the field is absent, not 0.
     */
    private Integer encrypted;
    private Glossary glossary;

    public Integer getEncrypted() {
        return encrypted;
    }

    public Glossary getGlossary() {
        return glossary;
    }

    public void setEncrypted(Integer encrypted) {
        this.encrypted = encrypted;
    }

    public void setGlossary(Glossary glossary) {
        this.glossary = glossary;
    }

    /**
     * Read only through getGlossary(), which is null when the response has no glossary object.
     */
    public static class Glossary {
        private String hostname;
        private String password;
        private String sharedsecret;
        private String username;

        public String getHostname() {
            return hostname;
        }

        public String getPassword() {
            return password;
        }

        public String getSharedsecret() {
            return sharedsecret;
        }

        public String getUsername() {
            return username;
        }

        public void setHostname(String hostname) {
            this.hostname = hostname;
        }

        public void setPassword(String password) {
            this.password = password;
        }

        public void setSharedsecret(String sharedsecret) {
            this.sharedsecret = sharedsecret;
        }

        public void setUsername(String username) {
            this.username = username;
        }
    }
}

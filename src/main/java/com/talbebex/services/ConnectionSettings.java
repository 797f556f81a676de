/*
 * Holds per-network on/off choices for compression and encryption, each as a
 * ServiceConnectionOptions with separate flags for cellular, secure Wi-Fi and unsecure Wi-Fi.
 * There are plain getters and setters with no validation. An options object stays null until its
 * setter is called.
 */
package com.talbebex.services;

public class ConnectionSettings {
    private ServiceConnectionOptions compressionConnectionOptions;

    private ServiceConnectionOptions encryptionConnectionOptions;

    public ServiceConnectionOptions getCompressionConnectionOptions() {
        return compressionConnectionOptions;
    }

    public ServiceConnectionOptions getEncryptionConnectionOptions() {
        return encryptionConnectionOptions;
    }

    public void setCompressionConnectionOptions(ServiceConnectionOptions compressionConnectionOptions) {
        this.compressionConnectionOptions = compressionConnectionOptions;
    }

    public void setEncryptionConnectionOptions(ServiceConnectionOptions encryptionConnectionOptions) {
        this.encryptionConnectionOptions = encryptionConnectionOptions;
    }

    /**
     * Three independent flags; a new instance has all three set to false.
     */
    public static class ServiceConnectionOptions {
        private boolean cellularState;

        private boolean secureWiFiState;

        private boolean unsecureWiFiState;

        public boolean isCellularState() {
            return cellularState;
        }

        public boolean isSecureWiFiState() {
            return secureWiFiState;
        }

        public boolean isUnsecureWiFiState() {
            return unsecureWiFiState;
        }

        public void setCellularState(boolean cellularState) {
            this.cellularState = cellularState;
        }

        public void setSecureWiFiState(boolean secureWiFiState) {
            this.secureWiFiState = secureWiFiState;
        }

        public void setUnsecureWiFiState(boolean unsecureWiFiState) {
            this.unsecureWiFiState = unsecureWiFiState;
        }
    }
}

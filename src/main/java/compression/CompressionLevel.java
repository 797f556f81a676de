package compression;

/**
 * Data compression level; the ordinal is what gets stored, and the name in upper case is sent
 * to the server.
 */
public enum CompressionLevel {
    None,
    Moderate,
    Max
}

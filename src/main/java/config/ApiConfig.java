/*
 * Holds one mutable static endpoint string, a local address by default.
 */
package config;

public class ApiConfig {
    public static String endpoint = "http://localhost:8080/api/playlist";
}

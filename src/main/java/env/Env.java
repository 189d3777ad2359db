package env;

/**
 * The server environment the SDKs talk to.
 */
public enum Env {
    RELEASE, DEBUG
}

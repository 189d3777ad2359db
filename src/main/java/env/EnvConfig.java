package env;

public class EnvConfig {

    public static Env getEnvironment() {
        return Env.RELEASE;
    }
}

package strategy;

/**
 * The ad loading strategy of each ad position. The ad layer loads every position the same way:
 * one request to one network, type 0.
 */
public final class StrategyConfig {
    public static final int TYPE_SINGLE = 0;

    private StrategyConfig() {
    }

    public static int getStrategyType(String position) {
        return TYPE_SINGLE;
    }
}

package abtest;

/**
 * A/B test settings: the sub group a user falls in for one test.
 */
public class AbTestConfig {

    public static class SubGroup {
        private final int value;

        public SubGroup(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}

package payment;

/**
 * 支付方式：名称、服务器下发的 id 和场景（6 为小程序/H5 支付）
 */
public class PayChannel {
    private final String name;
    private final int id;
    private final int scene;

    public PayChannel(String name, int id, int scene) {
        this.name = name;
        this.id = id;
        this.scene = scene;
    }

    public PayChannel(String name, int id) {
        this(name, id, 0);
    }

    public String getName() {
        return name;
    }

    public int getId() {
        return id;
    }

    public int getScene() {
        return scene;
    }

    @Override
    public String toString() {
        return "PayChannel{name=" + name + ", id=" + id + ", scene=" + scene + "}";
    }
}

package yo.host.model;

/**
 * Stand-in for the app's billing: the subscription is unpaid unless a test sets it.
 */
public final class Subscription {
    private boolean active;

    public boolean isActive() {
        return this.active;
    }

    public void setActive(boolean value) {
        this.active = value;
    }
}

// Stand-in for the store's billing service, which isn't served: it answers unpaid unless a test's own call sets paid.
package billing;

public final class BillingService {
    private static final BillingService INSTANCE = new BillingService();

    private boolean paid;

    private BillingService() {
    }

    public static BillingService getInstance() {
        return INSTANCE;
    }

    public boolean isPaid() {
        return paid;
    }

    public void setPaid(boolean paid) {
        this.paid = paid;
    }
}

package repository;

import com.talbebex.billing.BillingDataSource;

/**
 * Gives the billing view model its billing data source.
 */
public class BillingRepository {

    public final BillingDataSource dataSource;

    public BillingRepository(BillingDataSource dataSource) {
        this.dataSource = dataSource;
    }
}
